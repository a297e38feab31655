// Stand-in for the engine's bridge to Lua: it keeps each activation, in order, instead of running
// the Lua file.
package com.tatfook.paracraft;

import java.util.ArrayList;
import java.util.List;

public class ParaEngineLuaJavaBridge {
    /** Each activation as {file, msg}. */
    public static final List<String[]> activations = new ArrayList<>();

    public static void nplActivate(String file, String msg) {
        activations.add(new String[]{file, msg});
    }
}

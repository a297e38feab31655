// Stand-in for the engine's class whose nested c_2 is the handle a plug-in's onCreate receives.
package com.tatfook.paracraft;

public class f_2 {
    public static class c_2 {
    }
}

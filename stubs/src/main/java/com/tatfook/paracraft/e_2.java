// Stand-in for the engine's plug-in interface, written from the methods that the plug-ins implement.
package com.tatfook.paracraft;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * Plug-in calls; the stub activity never calls setDebugMode, onAppForeground or onAppBackground.
 */
public interface e_2 {
    void onInit(Map<String, Object> configParams, boolean isDebug);

    boolean onCreate(Context context, Bundle savedInstanceState, f_2.c_2 registerGlobalEvent);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void setDebugMode(boolean isDebug);

    void onAppForeground();

    void onAppBackground();
}

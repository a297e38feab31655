// Stand-in for the engine's Android activity: it loads the plug-ins named in its intent's
// "plugins" extra and hands its life cycle on to them. The engine itself is not here.
package com.tatfook.paracraft;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Creates the plug-ins with their no-argument constructors, in the order given by the intent's
 * "plugins" array, which must be present. Each plug-in gets onInit with an empty config map and
 * debug off, then onCreate. Every forwarded callback reaches the plug-ins in that order, after the
 * superclass call.
 */
public class ParaEngineActivity extends Activity {
    private static final int PERMISSION_REQUEST_PHONE_STATE = 100;
    private static final int PERMISSION_REQUEST_CAMERA = 101;
    private final List<e_2> plugins = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String name : getIntent().getStringArrayExtra("plugins")) {
            try {
                plugins.add((e_2) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("plugin " + name, e);
            }
        }
        for (e_2 plugin : plugins) {
            plugin.onInit(new HashMap<>(), false);
            plugin.onCreate(this, savedInstanceState, new f_2.c_2());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (e_2 plugin : plugins) plugin.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (e_2 plugin : plugins) plugin.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (e_2 plugin : plugins) plugin.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (e_2 plugin : plugins) plugin.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (e_2 plugin : plugins) plugin.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (e_2 plugin : plugins) plugin.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (e_2 plugin : plugins) plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (e_2 plugin : plugins) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** Runs the work on the engine's thread, here the main looper. */
    public void G(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Requests READ_PHONE_STATE when it is not granted. */
    public void n() {
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_PHONE_STATE);
        }
    }

    /** Requests CAMERA. */
    public void o() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
    }

    /** Whether CAMERA is granted. */
    public boolean l() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}

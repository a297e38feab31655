/*
 * Relays app lifecycle changes to a Lua script and offers static helpers to end the process and to
 * request or check permissions. onCreate stores the host activity in a static field. Every other
 * static method and the resume and pause hooks use that field, so onCreate must run first or they
 * throw a NullPointerException. onResume and onPause send an event name through callBaseBridge. It
 * formats a Lua assignment and passes a Runnable that calls nplActivate on the script at sLuaPath
 * to the activity's G method. The other interface callbacks are empty.
 */
package plugin.Codepku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tatfook.paracraft.ParaEngineActivity;
import com.tatfook.paracraft.ParaEngineLuaJavaBridge;
import com.tatfook.paracraft.e_2;
import com.tatfook.paracraft.f_2;

import java.util.Map;

public class App implements e_2 {

    private static final String TAG = "App";
    private final static String sLuaPath = "(gl)Mod/CodePku/util/App.lua";
    private static ParaEngineActivity paraEngineActivity;

    /**
     * Ends the process at once by killing its own pid, without going through any of this class's
     * lifecycle hooks.
     */
    public static void closeApp(){
        Log.d("MainActivity", "Log.d 注销App");
        android.os.Process.killProcess(android.os.Process.myPid());//此代码表示结束进程，意味着永久注销
        System.exit(0);
    }

    private final static  int PERMISSION_REQUEST_PHONE_STATE = 100;

    public static void RequestAppPermissions(){
        paraEngineActivity.n();
    }

    public static  void RequestCameraAppPermissions(){
        paraEngineActivity.o();
    }

    public static boolean HasCameraPermission(){
        return paraEngineActivity.l();
    }

    /**
     * Joins type and data with an underscore inside a Lua long-bracket string. For example, type
     * appDidEnterBackground with empty data gives msg = [[appDidEnterBackground_]].
     */
    private static void callBaseBridge(String type, String data){
        String msg = "msg = [[" + type+  "_" + data +"]]";
        paraEngineActivity.G(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "nplActivate:" + msg);
                ParaEngineLuaJavaBridge.nplActivate(sLuaPath, msg);
            }
        });
    }

    @Override
    public boolean onCreate(Context context, Bundle savedInstanceState, f_2.c_2 registerGlobalEvent) { // appActivity
        // The cast throws ClassCastException if the host context is not a ParaEngineActivity. The
        // field is static, so the last activity created replaces any earlier one for all callers.
        paraEngineActivity = (ParaEngineActivity) context;
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // Data is always empty here, so Lua receives msg = [[appDidBecomeActive_]].
        callBaseBridge("appDidBecomeActive","");
    }

    @Override
    public void onPause() {
        callBaseBridge("appDidEnterBackground","");
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onInit(Map<String, Object> configParams, boolean isDebug) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }

    @Override
    public void onAppForeground() {

    }

    @Override
    public void onAppBackground() {

    }
}

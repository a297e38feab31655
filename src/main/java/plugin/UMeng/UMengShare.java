/*
 * Opens a share board for web links, plain text or images and reports each share outcome back to a
 * Lua script. onCreate stores the host activity in a static field, attaches a dismiss listener to
 * the single shared ShareBoardConfig and requests missing permissions. The static url, text and
 * image methods need that field set first. Each share method builds a ShareAction on the UI
 * thread, offers the same four platforms and registers shareListener. The listener callbacks and
 * board dismissal turn the outcome into a payload sent through callBaseBridge to nplActivate on
 * sLuaPath. onActivityResult and onDestroy forward to UMShareAPI.
 */
package plugin.UMeng;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tatfook.paracraft.ParaEngineActivity;
import com.tatfook.paracraft.ParaEngineLuaJavaBridge;
import com.tatfook.paracraft.e_2;
import com.tatfook.paracraft.f_2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class UMengShare implements e_2 {

    private final static String TAG = "UMengShare";
    private static ParaEngineActivity paraEngineActivity;
    private final static String sLuaPath = "(gl)Mod/CodePkuCommon/util/Share.lua";
    /**
     * One board config is reused by every share call, so the dismiss listener attached in onCreate
     * applies to all of them.
     */
    private static final ShareBoardConfig shareBoardConfig = new ShareBoardConfig();

    /**
     * Each callback sends its event name plus a JSON object holding the platform, so Lua receives,
     * for instance, msg = [[onStart_{...}]]. A JSONException while filling the object only prints
     * a stack trace, and the object is still sent.
     */
    private static final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Log.d(TAG, platform + "开始分享");
            JSONObject obj = new JSONObject();
            try {
                obj.put("platform", platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onStart", obj.toString());
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d(TAG, platform + "分享成功");
            JSONObject obj = new JSONObject();
            try {
                obj.put("platform", platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onResult", obj.toString());
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // getMessage can be null, in which case the toast shows the text null after the
            // prefix.
            String error = t.getMessage();
            // When the message contains the code SQ10004, the toast shows a fixed hint to enable
            // storage permission instead. The bridge payload below still carries the raw message.
            if (error != null && error.contains("SQ10004")) {
                error = "分享需要开启存储权限，请开启权限再使用分享功能。设置路径：设置->应用->玩学世界->权限。";
            }
            Toast.makeText(paraEngineActivity, "分享失败：" + error, Toast.LENGTH_LONG).show();
            Log.w(TAG, platform + "分享失败:" + t.getMessage());
            Log.w(TAG, "分享失败:" + t.toString());

            JSONObject obj = new JSONObject();
            try {
                obj.put("platform", platform);
                // On Android's JSONObject, putting a null value removes the key, so a null message
                // leaves only platform in the payload.
                obj.put("error", t.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onError", obj.toString());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Log.d(TAG, platform + "取消分享");
            Toast.makeText(paraEngineActivity, "取消分享", Toast.LENGTH_LONG).show();
            JSONObject obj = new JSONObject();
            try {
                obj.put("platform", platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onCancel", obj.toString());
        }
    };

    /**
     * Uses the same format as the lifecycle bridge: type and data joined by an underscore inside a
     * Lua long-bracket string. It is handed to the activity's G method as a Runnable that calls
     * nplActivate.
     */
    private static void callBaseBridge(String type, String data) {
        String msg = "msg = [[" + type + "_" + data + "]]";
        paraEngineActivity.G(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "nplActivate:" + msg);
                ParaEngineLuaJavaBridge.nplActivate(sLuaPath, msg);
            }
        });
    }

    /**
     * Shares a web page with a title, a description and a thumbnail built from iconURL. It runs on
     * the UI thread because it opens the share board popup.
     */
    public static void url(final String url, final String title, final String content, final String iconURL) {
        paraEngineActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UMWeb web = new UMWeb(url);
                UMImage imgLocal = new UMImage(paraEngineActivity, iconURL);
                web.setThumb(imgLocal);
                web.setTitle(title);
                web.setDescription(content);

                new ShareAction(paraEngineActivity).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .open(shareBoardConfig);
            }
        });
    }

    /**
     * Shares plain text only, with the same platforms and listener as the other share methods.
     */
    public static void text(final String text) {
        paraEngineActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareAction(paraEngineActivity)
                        .setDisplayList(
                                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .withText(text)
                        .setCallback(shareListener)
                        .open(shareBoardConfig);
            }
        });
    }

    /**
     * filehash is attached as the text that accompanies the image.
     */
    public static void image(final String filepath, final String filehash) {
        paraEngineActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts with the path-string form of UMImage and replaces it with a decoded
                // Bitmap when the file exists on disk. In both cases the image also serves as its
                // own thumbnail.
                UMImage image = new UMImage(paraEngineActivity, filepath);
                if (new File(filepath).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                    image = new UMImage(paraEngineActivity, bitmap);
                }

                image.setThumb(image);
                new ShareAction(paraEngineActivity).setDisplayList(
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .withMedia(image)
                        .withText(filehash)
                        .setCallback(shareListener)
                        .open(shareBoardConfig);
            }
        });
    }

    public void onInit(Map<String, Object> configParams, boolean isDebug) {
        Log.i(TAG, "UMengShare plugin init");
    }

    public boolean onCreate(Context context, Bundle savedInstanceState, f_2.c_2 registerGlobalEvent) {
        Log.i(TAG, "UMengShare plugin onCreate");
        // Every static share method and callback reads this field, so it must be set before any
        // share is started.
        paraEngineActivity = (ParaEngineActivity) context;
        // Closing the board sends onCancel with empty data, so Lua receives msg = [[onCancel_]]
        // with no JSON, unlike the listener's onCancel, which includes the platform.
        shareBoardConfig.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Toast.makeText(paraEngineActivity, "取消分享", Toast.LENGTH_LONG).show();
                callBaseBridge("onCancel", "");
            }
        });
        checkPermission();
        return false;
    }

    private static final int PERMISSION_REQUEST_SHARE = 311;

    /**
     * Collects only the not-yet-granted permissions from this list and asks for them in one
     * request with code PERMISSION_REQUEST_SHARE. If all are granted, nothing is requested. The
     * answer arrives in onRequestPermissionsResult, which only logs it.
     */
    public void checkPermission() {
        String[] permissions = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CALL_PHONE",
                "android.permission.READ_LOGS",
                "android.permission.SET_DEBUG_APP",
                "android.permission.SYSTEM_ALERT_WINDOW",
                "android.permission.WRITE_APN_SETTINGS"
        };
        ArrayList<String> requestList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(paraEngineActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                requestList.add(permissions[i]);
            }
        }

        if (!requestList.isEmpty()) {
            Log.d(TAG, "requestPermissions" + requestList.toString());
            ActivityCompat.requestPermissions(paraEngineActivity, requestList.toArray(new String[requestList.size()]), PERMISSION_REQUEST_SHARE);
        }
    }

    public void onDestroy() {
        // Releases the share SDK's resources held for this activity.
        UMShareAPI.get(paraEngineActivity).release();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to the share SDK, so it can see the results of activities
        // it started during a share.
        UMShareAPI.get(paraEngineActivity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
    }

    public void setDebugMode(boolean isDebug) {
    }

    @Override
    public void onAppForeground() {

    }

    @Override
    public void onAppBackground() {

    }
}

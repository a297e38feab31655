// Stand-in for the share SDK (no registry here serves it): keeps the shares that wait for the
// platform app's result.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private final Map<Integer, SHARE_MEDIA> platforms = new HashMap<>();
    private final Map<Integer, UMShareListener> listeners = new HashMap<>();
    private int lastRequestCode = 10000;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** Keeps a share until its result comes; returns the request code to start it with. */
    int await(SHARE_MEDIA platform, UMShareListener listener) {
        platforms.put(++lastRequestCode, platform);
        listeners.put(lastRequestCode, listener);
        return lastRequestCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SHARE_MEDIA platform = platforms.remove(requestCode);
        UMShareListener listener = listeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(platform);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(platform);
        }
    }

    public void release() {
        platforms.clear();
        listeners.clear();
    }
}

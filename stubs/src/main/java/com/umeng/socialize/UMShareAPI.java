// Stand-in for the share SDK (no registry here serves it): keeps the shares that wait for the
// platform app's result.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    /** The shares that wait, by request code: each takes the app's result code. */
    private final Map<Integer, IntConsumer> waiting = new HashMap<>();
    private int lastRequestCode = 10000;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** Keeps a share until its result comes; returns the request code to start it with. */
    int await(SHARE_MEDIA platform, UMShareListener listener) {
        waiting.put(++lastRequestCode, resultCode -> {
            if (resultCode == Activity.RESULT_OK) {
                listener.onResult(platform);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancel(platform);
            }
        });
        return lastRequestCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntConsumer share = waiting.remove(requestCode);
        if (share != null) {
            share.accept(resultCode);
        }
    }

    public void release() {
        waiting.clear();
    }
}

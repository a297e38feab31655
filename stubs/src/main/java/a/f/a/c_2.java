// Stand-in for the floating-window helper, known only by its obfuscated names: W(activity) builds
// a window shown over the activity's content, and n(activity) closes it.
package a.f.a;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import a.f.a.h.a_2;
import a.f.a.i.e_2;
import a.f.a.i.g_2;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private static final Map<Activity, c_2> showing = new HashMap<>();

    private final Activity activity;
    private int x;
    private int y;
    private String tag;
    private int layoutId;
    private g_2 invokeView;
    private e_2 callbacks;
    private View view;

    private c_2(Activity activity) {
        this.activity = activity;
    }

    public static c_2 W(Activity activity) {
        return new c_2(activity);
    }

    /** Closes the activity's floating window, if one shows. */
    public static void n(Activity activity) {
        c_2 window = showing.remove(activity);
        if (window != null) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
            if (window.callbacks != null) {
                window.callbacks.dismiss();
            }
        }
    }

    /** Only CURRENT_ACTIVITY is stood in for. */
    public c_2 z(a_2 showPattern) {
        return this;
    }

    public c_2 w(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public c_2 k(String tag) {
        this.tag = tag;
        return this;
    }

    /** Dragging is not stood in for. */
    public c_2 n(boolean dragEnable) {
        return this;
    }

    public c_2 u(int layoutId, g_2 invokeView) {
        this.layoutId = layoutId;
        this.invokeView = invokeView;
        return this;
    }

    public c_2 i(e_2 callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    /** Shows the window at (x, y) over the current activity's content. */
    public void C() {
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        if (invokeView != null) {
            invokeView.a(view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
        showing.put(activity, this);
        if (callbacks != null) {
            callbacks.d(true, tag, view);
        }
    }
}

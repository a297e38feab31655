/*
 * Sits between the tests and the engine's activity: start brings the activity up with the given
 * plug-ins, lua drains what they sent through ParaEngineLuaJavaBridge.activations, and install and
 * shareBoard prepare and drive the share board. Because activations is static and shared by every
 * test, start and lua both clear it.
 */
package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.tatfook.paracraft.ParaEngineActivity;
import com.tatfook.paracraft.ParaEngineLuaJavaBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the engine's activity with plug-ins, as the engine loads them, and reads what reached Lua. */
public final class Engine {
    public static ActivityController<ParaEngineActivity> start(Class<?>... plugins) {
        ParaEngineLuaJavaBridge.activations.clear();
        // The activity loads plug-ins from this "plugins" extra by class name, building each with
        // its no-argument constructor.
        String[] names = Arrays.stream(plugins).map(Class::getName).toArray(String[]::new);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParaEngineActivity.class)
                .putExtra("plugins", names);
        return Robolectric.buildActivity(ParaEngineActivity.class, intent).setup();
    }

    /** The messages that reached the Lua file since the last call, once the engine's thread has run. */
    public static List<String> lua(String file) {
        // Work that plug-ins post to the engine's thread waits on the main looper; idling runs it
        // so its messages are recorded before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (String[] activation : ParaEngineLuaJavaBridge.activations) {
            // Each activation holds the Lua file at [0] and the message at [1].
            if (activation[0].equals(file)) {
                messages.add(activation[1]);
            }
        }
        // Everything is cleared, so messages for other files are dropped, not kept for a later
        // call.
        ParaEngineLuaJavaBridge.activations.clear();
        return messages;
    }

    /** Installs an app that shares can be handed to. */
    public static void install(String app) {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The open share board's labels; clicks the one named by platform, if any. */
    public static List<String> shareBoard(String platform) {
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup buttons = (ViewGroup) board.getContentView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            labels.add(button.getText().toString());
            // A null platform matches no label, so the board is only read; after a click the loop
            // still goes on and returns all labels.
            if (labels.get(i).equals(platform)) {
                button.performClick();
            }
        }
        return labels;
    }
}

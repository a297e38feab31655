/*
 * Checks the App plug-in as the engine's activity drives it: Engine.start loads App into the
 * activity, and the life-cycle steps and App's static calls then run. The tests read three things:
 * what reached App's Lua file, the permission requests the activity recorded, and the process
 * state. Engine.start and Engine.lua both clear the recorded Lua messages, so no test sees
 * another's.
 */
package plugin.Codepku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Process;

import com.tatfook.paracraft.ParaEngineActivity;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import plugin.Engine;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String LUA = "(gl)Mod/CodePku/util/App.lua";

    @Test
    public void resumeAndPauseReachLua() {
        // setup() takes the activity through create, start and resume, so the resume message is
        // already waiting here.
        ActivityController<ParaEngineActivity> engine = Engine.start(App.class);
        assertEquals(List.of("msg = [[appDidBecomeActive_]]"), Engine.lua(LUA));
        engine.pause();
        assertEquals(List.of("msg = [[appDidEnterBackground_]]"), Engine.lua(LUA));
    }

    @Test
    public void permissionCallsAskThroughTheEngine() {
        ParaEngineActivity activity = Engine.start(App.class).get();
        App.RequestAppPermissions();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        App.RequestCameraAppPermissions();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(App.HasCameraPermission());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(App.HasCameraPermission());
    }

    @Test
    public void closeAppKillsTheProcessThenExits() {
        Engine.start(App.class);
        // The manager allows every permission check, which setting it back to null also needs. It
        // turns System.exit into a SecurityException carrying the status, so closeApp's exit ends
        // only the call and not the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, App::closeApp).getMessage());
        } finally {
            // Reset in finally so a failed assertion leaves no manager behind for later tests.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

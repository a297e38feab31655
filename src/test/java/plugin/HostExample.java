/*
 * Runs one scripted session of the three plug-ins on the engine's activity and prints a log
 * instead of asserting. Each print first idles the main looper, then writes the Lua messages and
 * the newest toast gathered since the previous print, then its own line. So the output of a step
 * appears below the header that announced it, just above the next header. The session shares
 * through UMengShare, feeding back each chosen app's result, then drives AgoraVideo by calling the
 * event handler the plug-in registered on RtcEngine, as the video service would.
 */
package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.tatfook.paracraft.ParaEngineActivity;
import com.tatfook.paracraft.ParaEngineLuaJavaBridge;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import plugin.Codepku.App;
import plugin.UMeng.UMengShare;
import plugin.agora.AgoraVideo;

/**
 * The example host: the engine's activity loads App, UMengShare and AgoraVideo, and one session
 * goes through them as the engine and Lua would. It prints what reached Lua, each toast and each
 * permission request. Run it with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private ActivityController<ParaEngineActivity> engine;
    /**
     * Number of toasts already printed; ShadowToast counts every toast since the test began.
     */
    private int toasts;

    /** Prints what reached Lua and the toast since the last call, then the line. */
    private void print(String line) {
        shadowOf(Looper.getMainLooper()).idle();
        for (String[] activation : ParaEngineLuaJavaBridge.activations) {
            System.out.println("  lua " + activation[0] + ": " + activation[1]);
        }
        ParaEngineLuaJavaBridge.activations.clear();
        // Only the newest toast is printed, so when two toasts arrive between prints the first is
        // not shown.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println(line);
    }

    private void share(String platform, int result) {
        Engine.shareBoard(platform);
        // The intent the plug-in started for a result when the button was clicked; this step
        // expects one, so it only follows a choice that reaches an installed app.
        Intent sent = shadowOf(engine.get()).getNextStartedActivityForResult().intent;
        System.out.println("  " + sent.getPackage() + " receives " + sent.getExtras());
        // The result goes through the activity's onActivityResult, which hands it on to every
        // plug-in.
        shadowOf(engine.get()).receiveResult(sent, result, null);
    }

    @Test
    public void session() {
        // The delegate only logs: returning false lets ActivityCompat go on and make the request
        // itself, so the shadow still records it.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                System.out.println("  permission request " + requestCode + ": " + Arrays.toString(permissions));
                return false;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        // Both WEIXIN labels send to this package; the QQ package stays uninstalled, so the QQ
        // share below ends in an error.
        Engine.install("com.tencent.mm");
        print("== the engine starts with App, UMengShare and AgoraVideo (WeChat installed, QQ not)");
        engine = Engine.start(App.class, UMengShare.class, AgoraVideo.class);
        print("== a pause and a resume");
        engine.pause().resume();
        print("== App's permission calls");
        App.RequestAppPermissions();
        App.RequestCameraAppPermissions();
        print("  HasCameraPermission: " + App.HasCameraPermission());

        print("== a text to WEIXIN, shared");
        UMengShare.text("A text from the game");
        share("WEIXIN", Activity.RESULT_OK);
        print("== a link to WEIXIN_CIRCLE, cancelled in WeChat");
        UMengShare.url("https://example.org/world", "My world", "Come and see", "icon.png");
        share("WEIXIN_CIRCLE", Activity.RESULT_CANCELED);
        print("== an image to WEIXIN without the storage permission");
        UMengShare.image(new File("creation.png").getAbsolutePath(), "hash");
        // No share step follows: without WRITE_EXTERNAL_STORAGE the plug-in reports an error
        // instead of starting an app.
        Engine.shareBoard("WEIXIN");
        print("== a text to QQ, which is not installed");
        UMengShare.text("A text from the game");
        // The QQ package is not installed, so this click gives an error toast and starts no
        // activity.
        Engine.shareBoard("QQ");
        print("== a board closed without a choice");
        UMengShare.text("A text from the game");
        // Dismissing the board without a click makes the plug-in report a cancel with no platform.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        print("== the student 5 joins the lesson of teacher 9");
        AgoraVideo.initializeAgoraEngine("example-app-id");
        AgoraVideo.videoWindowCoordinates("10", "20", "320", "180");
        AgoraVideo.joinVideoChat("token", "lesson", "5", "9");
        // RtcEngine.instance holds the engine initializeAgoraEngine made; the session keeps it to
        // read its state and its handler.
        RtcEngine rtc = RtcEngine.instance;
        print("== the service shows the teacher's video, camera, speech and volume");
        IRtcEngineEventHandler service = rtc.handler;
        // uid 9 is the teacher given to joinVideoChat, so this decoded video opens the window at
        // the coordinates set above.
        service.onFirstRemoteVideoDecoded(9, 640, 360, 0);
        service.onRemoteVideoStateChanged(9, 0, 5, 0);
        service.onActiveSpeaker(9);
        IRtcEngineEventHandler.AudioVolumeInfo teacher = new IRtcEngineEventHandler.AudioVolumeInfo();
        teacher.uid = 9;
        // The null entry reaches Lua as uid 0.
        service.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{teacher, null}, 120);
        print("  the teacher's video in the window: " + rtc.remoteCanvas.view.isAttachedToWindow());
        print("== the controls");
        AgoraVideo.onSwitchCamera();
        AgoraVideo.openMuteAudio();
        AgoraVideo.openSpeakerphone();
        AgoraVideo.disableVideoChat();
        AgoraVideo.adjustSignalVolume("80");
        print("  front camera " + rtc.frontCamera + ", audio muted " + rtc.localAudioMuted + ", speakerphone "
                + rtc.speakerphone + ", video muted " + rtc.localVideoMuted + ", volume " + rtc.playbackSignalVolume);
        print("== the teacher leaves, then the student");
        // Only the teacher's leaving closes the window; the channel stays joined until
        // leaveVideoChat.
        service.onUserOffline(9, 0);
        print("  the teacher's video in the window: " + rtc.remoteCanvas.view.isAttachedToWindow());
        AgoraVideo.leaveVideoChat();
        print("  channel: " + rtc.channel);
        print("== the teacher 9 joins, then hides the window");
        // With uid and teacher both 9 the user is the teacher, so the plug-in starts a preview and
        // shows the own view.
        AgoraVideo.joinVideoChat("token", "lesson", "9", "9");
        print("  preview " + rtc.previewing + ", own view in the window: "
                + engine.get().findViewById(853682883).isAttachedToWindow());
        AgoraVideo.hideEasyFloat();
        print("  own view in the window: " + (engine.get().findViewById(853682883) != null));
        print("== the engine ends");
        // Destroying the activity makes the plug-in leave the channel and destroy the engine, so
        // the last line shows null for both.
        engine.pause().stop().destroy();
        print("  channel " + rtc.channel + ", video engine " + RtcEngine.instance);
    }
}

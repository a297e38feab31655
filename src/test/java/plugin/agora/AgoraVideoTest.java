/*
 * Checks the AgoraVideo plug-in against RtcEngine. join starts a fresh activity, initializes,
 * joins as a given uid with teacher 9 and hands back RtcEngine.instance. The tests assert that
 * engine's recorded settings and call its registered handler to act as the video service. Window
 * state is read through the activity's views and Lua messages through Engine.lua.
 * RtcEngine.instance is static and outlives activities and tests, so end destroys it after each
 * test.
 */
package plugin.agora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.codepku.world.R;
import com.tatfook.paracraft.ParaEngineActivity;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import plugin.Engine;

@RunWith(RobolectricTestRunner.class)
public class AgoraVideoTest {
    private static final String LUA = "(gl)Mod/CodePkuCommon/util/Agora.lua";

    private ActivityController<ParaEngineActivity> engine;
    private ParaEngineActivity activity;

    /** Starts the activity with AgoraVideo and an engine that has joined as uid, with teacher 9. */
    private RtcEngine join(String uid) {
        // A new activity each call; a second join in one test keeps the engine from the first,
        // since initializing again reuses the live instance.
        engine = Engine.start(AgoraVideo.class);
        activity = engine.get();
        AgoraVideo.initializeAgoraEngine("app");
        AgoraVideo.joinVideoChat("token", "room", uid, "9");
        return RtcEngine.instance;
    }

    private static IRtcEngineEventHandler.AudioVolumeInfo speaker(int uid) {
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        return info;
    }

    @After
    public void end() {
        // The engine and any open window would otherwise carry their state into the next test.
        AgoraVideo.destroyAgoraEngine();
        AgoraVideo.hideEasyFloat();
    }

    @Test
    public void onCreateRequestsAllThreeWhenOneIsMissing() {
        // Only RECORD_AUDIO is granted, yet all three are requested with code 22: one missing
        // permission brings the whole set.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request =
                shadowOf(Engine.start(AgoraVideo.class).get()).getLastRequestedPermission();
        assertEquals(22, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With all three granted, a new activity asks for nothing.
        assertNull(shadowOf(Engine.start(AgoraVideo.class).get()).getLastRequestedPermission());
    }

    @Test
    public void initializeMakesOneConfiguredEngineUntilDestroyed() {
        Engine.start(AgoraVideo.class);
        // An empty app id makes initialization throw.
        assertThrows(RuntimeException.class, () -> AgoraVideo.initializeAgoraEngine(""));
        AgoraVideo.initializeAgoraEngine("app");
        RtcEngine first = RtcEngine.instance;
        assertTrue(first.videoEnabled);
        assertEquals(4, first.audioProfile);
        assertEquals(3, first.audioScenario);
        assertEquals(3000, first.volumeIndicationInterval);
        VideoEncoderConfiguration config = first.configuration;
        assertSame(VideoEncoderConfiguration.VD_640x360, config.dimensions);
        assertEquals(VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, config.frameRate);
        assertEquals(VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT, config.orientationMode);
        // A second initialize, even with another id, keeps the first engine; only
        // destroyAgoraEngine clears instance, so the next initialize builds a new one.
        AgoraVideo.initializeAgoraEngine("other");
        assertSame(first, RtcEngine.instance);
        AgoraVideo.destroyAgoraEngine();
        assertNull(RtcEngine.instance);
        AgoraVideo.initializeAgoraEngine("app");
        assertNotSame(first, RtcEngine.instance);
    }

    @Test
    public void coordinatesPlaceAndSizeTheWindow() {
        // Set before joining and applied when the teacher's video opens the window: 320 by 180
        // sizes the remote container, and 10 and 20 become the left and top margins of its parent.
        AgoraVideo.videoWindowCoordinates("10", "20", "320", "180");
        join("5").handler.onFirstRemoteVideoDecoded(9, 640, 360, 0);
        View container = activity.findViewById(R.id.remote_video_view_container);
        assertEquals(320, container.getLayoutParams().width);
        assertEquals(180, container.getLayoutParams().height);
        FrameLayout.LayoutParams window = (FrameLayout.LayoutParams) ((View) container.getParent()).getLayoutParams();
        assertEquals(10, window.leftMargin);
        assertEquals(20, window.topMargin);
        // The strings are parsed as integers, so "x" throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> AgoraVideo.videoWindowCoordinates("10", "x", "320", "180"));
    }

    @Test
    public void joinReachesLuaAndTheTeacherSeesHimself() {
        RtcEngine rtc = join("5");
        assertEquals("room", rtc.channel);
        assertEquals(5, rtc.uid);
        // A student joins without local video and gets no own view.
        assertFalse(rtc.localVideoEnabled);
        assertEquals(List.of("msg = [[onJoinChannelSuccess_{\"channel\":\"room\",\"uid\":5}]]"), Engine.lua(LUA));
        // 853682883 is the id the own-view SurfaceView is found by; it is absent for a student.
        assertNull(activity.findViewById(853682883));

        // uid equal to the teacher's 9: the own SurfaceView goes into the local container, becomes
        // the local canvas for uid 9, and a preview runs.
        rtc = join("9");
        SurfaceView local = activity.findViewById(853682883);
        assertSame(activity.findViewById(R.id.local_video_view_container), local.getParent());
        assertSame(local, rtc.localCanvas.view);
        assertEquals(9, rtc.localCanvas.uid);
        assertTrue(rtc.previewing);
    }

    @Test
    public void teachersVideoOpensTheWindowAndOnlyHisLeavingClosesIt() {
        RtcEngine rtc = join("5");
        // Drains the join message so only the events below are compared.
        Engine.lua(LUA);
        // uid 7 is not the teacher, so no window opens, though the event still reaches Lua.
        rtc.handler.onFirstRemoteVideoDecoded(7, 640, 360, 0);
        assertNull(activity.findViewById(R.id.remote_video_view_container));
        rtc.handler.onFirstRemoteVideoDecoded(9, 640, 360, 0);
        assertSame(activity.findViewById(R.id.remote_video_view_container), rtc.remoteCanvas.view.getParent());
        assertEquals(9, rtc.remoteCanvas.uid);
        // Only the teacher's leaving closes the window, and neither leaving leaves the channel.
        rtc.handler.onUserOffline(7, 0);
        assertNotNull(activity.findViewById(R.id.remote_video_view_container));
        rtc.handler.onUserOffline(9, 0);
        assertNull(activity.findViewById(R.id.remote_video_view_container));
        assertEquals("room", rtc.channel);
        assertEquals(List.of("msg = [[onFirstRemoteVideoDecoded_{\"uid\":7}]]", "msg = [[onFirstRemoteVideoDecoded_{\"uid\":9}]]",
                "msg = [[onUserOffline_{\"uid\":7}]]", "msg = [[onUserOffline_{\"uid\":9}]]"), Engine.lua(LUA));
    }

    @Test
    public void reportsReachLuaFiltered() {
        IRtcEngineEventHandler events = join("5").handler;
        Engine.lua(LUA);
        // Of these three reports only those with reasons 5 and 6 reach Lua; the one with reason 2
        // is dropped.
        events.onRemoteVideoStateChanged(9, 0, 5, 0);
        events.onRemoteVideoStateChanged(9, 2, 6, 0);
        events.onRemoteVideoStateChanged(9, 2, 2, 0);
        // Any speaker is reported, not only the teacher.
        events.onActiveSpeaker(7);
        // The null entry becomes 0, giving "[12, 0, 34]"; the empty array below sends nothing.
        events.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{speaker(12), null, speaker(34)}, 80);
        events.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
        assertEquals(List.of("msg = [[onRemoteVideoStateChanged_{\"uid\":9,\"reason\":5}]]",
                "msg = [[onRemoteVideoStateChanged_{\"uid\":9,\"reason\":6}]]",
                "msg = [[onActiveSpeaker_{\"uid\":7}]]",
                "msg = [[onAudioVolumeIndication_{\"uidArray\":\"[12, 0, 34]\"}]]"), Engine.lua(LUA));
    }

    @Test
    public void controlsReachTheEngine() {
        RtcEngine rtc = join("5");
        AgoraVideo.onSwitchCamera();
        assertFalse(rtc.frontCamera);
        AgoraVideo.openMuteAudio();
        assertTrue(rtc.localAudioMuted);
        AgoraVideo.cancelMuteAudio();
        assertFalse(rtc.localAudioMuted);
        AgoraVideo.openSpeakerphone();
        assertTrue(rtc.speakerphone);
        AgoraVideo.cancelSpeakerphone();
        assertFalse(rtc.speakerphone);
        AgoraVideo.disableVideoChat();
        assertTrue(rtc.localVideoMuted);
        AgoraVideo.enableVideoChat();
        assertFalse(rtc.localVideoMuted);
        // The volume arrives as a string and reaches the engine as the integer 80.
        AgoraVideo.adjustSignalVolume("80");
        assertEquals(80, rtc.playbackSignalVolume);
    }

    @Test
    public void leavingStopsThePreviewLeavesAndClosesTheWindow() {
        join("9");
        // hideEasyFloat alone removes the own view while the channel stays joined.
        AgoraVideo.hideEasyFloat();
        assertNull(activity.findViewById(853682883));
        // A fresh activity, but the engine is the one the first join built.
        RtcEngine rtc = join("9");
        // Leaving stops the preview, clears the channel and removes the own view.
        AgoraVideo.leaveVideoChat();
        assertFalse(rtc.previewing);
        assertNull(rtc.channel);
        assertNull(activity.findViewById(853682883));

        rtc = join("5");
        // Destroying the activity leaves the channel and destroys the engine, which is why
        // instance is null afterwards.
        engine.destroy();
        assertNull(rtc.channel);
        assertNull(RtcEngine.instance);
    }
}

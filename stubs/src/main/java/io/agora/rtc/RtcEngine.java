// Stand-in for the video SDK's engine (its native library and service can't run here): it keeps
// the state that each call sets, and a join reports onJoinChannelSuccess to the handler as the
// service does. The service's other events are played through the handler.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    /** The engine that create made, until destroy. */
    public static RtcEngine instance;

    public final IRtcEngineEventHandler handler;
    public String logFile;
    public boolean videoEnabled;
    public int audioProfile;
    public int audioScenario;
    public int volumeIndicationInterval;
    public VideoEncoderConfiguration configuration;
    public VideoCanvas localCanvas;
    public VideoCanvas remoteCanvas;
    public boolean previewing;
    public String channel;
    public int uid;
    public boolean localVideoEnabled = true;
    public boolean localAudioMuted;
    public boolean localVideoMuted;
    public boolean speakerphone;
    public boolean frontCamera = true;
    public int playbackSignalVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("no App ID");
        }
        instance = new RtcEngine(handler);
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public void setLogFile(String file) {
        logFile = file;
    }

    public void enableVideo() {
        videoEnabled = true;
    }

    public void setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
    }

    public void enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        // The smooth and reportVad arguments are ignored here, and no volume report ever follows,
        // unlike the real engine, which reports volumes at this interval.
        volumeIndicationInterval = interval;
    }

    public void setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        configuration = config;
    }

    public void setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
    }

    public void setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvas = canvas;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        uid = optionalUid;
        // The join is reported at once, inside this call, with elapsed 0 and the uid as given. The
        // real SDK reports it later on its own thread, and for uid 0 it gives the uid it assigned.
        handler.onJoinChannelSuccess(channelName, optionalUid, 0);
    }

    public void leaveChannel() {
        channel = null;
    }

    public void enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
    }

    public void muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
    }

    public void muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
    }

    public void setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void adjustPlaybackSignalVolume(int volume) {
        playbackSignalVolume = volume;
    }
}

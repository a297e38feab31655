/*
 * Static bridge between a Lua script layer and the RTC engine. onCreate stores the host activity
 * and checks permissions, initializeAgoraEngine creates and configures the single engine, and
 * joinVideoChat joins a channel and records the user's own uid and the teacher uid. Engine events
 * are forwarded to Lua by callBaseBridge as "name_json" strings, and some events also open or
 * close a window on the UI thread. All state is in static fields, so one activity, one engine and
 * one channel session are shared across the process. Almost every static method calls mRtcEngine
 * directly, so it must be created first.
 */
package plugin.agora;

import a.f.a.c_2;
import a.f.a.h.a_2;
import a.f.a.i.g_2;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.codepku.world.R;
import com.tatfook.paracraft.ParaEngineActivity;
import com.tatfook.paracraft.ParaEngineLuaJavaBridge;
import com.tatfook.paracraft.e_2;
import com.tatfook.paracraft.f_2;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class AgoraVideo implements e_2 {

    private final static String TAG = "AgoraVideo";

    private static ParaEngineActivity paraEngineActivity;
    /**
     * Set to true only when all three permissions were already granted at onCreate. A later grant
     * through the system dialog does not change it.
     */
    private static boolean permissions_state = false;

    //加入频道的UID
    private static int mUid = 0;
    //窗口的位置和大小
    private static int mX = 0;
    private static int mY = 0;
    /**
     * Both window setups write these into the container LayoutParams, so they are pixel sizes.
     * They stay 0 until videoWindowCoordinates runs.
     */
    private static int mWidth = 0;
    private static int mHeight = 0;
    //加入频道的老师UID
    private static int mTeacherUid = 0;
    //申请摄像头和读写权限
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult below has an empty
     * body and does not read it.
     */
    private static final int PERMISSION_REQ_ID = 22;
    //唯一的RTC Engine
    private static RtcEngine mRtcEngine;
    //声网小窗口
    private static RelativeLayout mLocalContainer;
    /**
     * Each window build replaces these container, view and canvas fields, so only the most
     * recently built local and remote window is held.
     */
    private static RelativeLayout mRemoteContainer;
    private static SurfaceView mLocalView;
    private static SurfaceView mRemoteView;
    private static VideoCanvas mLocalVideo;
    private static VideoCanvas mRemoteVideo;
    private static volatile boolean mVideoMuted = false;
    private static volatile boolean mAudioMuted = false;

    /**
     * Script path passed to nplActivate with every event message sent by callBaseBridge.
     */
    private static final String sLuaPath = "(gl)Mod/CodePkuCommon/util/Agora.lua";

    /**
     *  显示浮窗
     */
    public static void showEasyFloat(){
        Log.d(TAG,"EasyFloat-show");
    }

    /**
     *  关闭浮窗
     */
    public static void hideEasyFloat() {
        Log.d(TAG,"EasyFloat-hide");
        // setupLocalVideo and setupRemoteVideo make this same call, with the same activity, before
        // they build a new window.
        c_2.n(paraEngineActivity);
    }

    /**
     *  调试模式
     */
    @Override
    public void setDebugMode(boolean isDebug) {

    }

    /**
     * 声网RTC SDK事件回调
     */
    private static final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        // Sends onJoinChannelSuccess_{"channel":...,"uid":...} to Lua. It then opens the local
        // preview window only if the reported uid equals mTeacherUid, which joinChannel stores
        // before it asks the engine to join.
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("channel", channel);
                jsonObject.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onJoinChannelSuccess", jsonObject.toString());
            Log.d(TAG, "声网-onJoinChannelSuccess-uid:" + uid);
            // The window is built inside runOnUiThread because it creates and attaches views. The
            // engine callback only schedules that work.
            paraEngineActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 加入的是老师UID时，小窗口显示本地画面
                    if (uid==mTeacherUid) {
                        setupLocalVideo(uid);
                    }
                }
            });
        }

        // Lua is told about every uid that goes offline. For example, if teacher 100 leaves,
        // leaveChannel(100) finds mUid != 100 and mTeacherUid == 100, so it makes only the window
        // call and the local user stays in the channel.
        @Override
        public void onUserOffline(final int uid, int reason) {
            super.onUserOffline(uid, reason);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onUserOffline", jsonObject.toString());
            Log.d(TAG, "声网-onUserOffline-uid:" + uid);
            paraEngineActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 其他用户离开直播领域时候，删除对应的小窗口剪断连接
                    leaveChannel(uid);
                }
            });
        }

        // Lua hears of the first decoded frame for every remote uid, but a remote window is built
        // only for the teacher's uid.
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onFirstRemoteVideoDecoded", jsonObject.toString());
            Log.d(TAG, "声网-onFirstRemoteVideoDecoded");
            paraEngineActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 对端用户主动开启视频功能之后，本端显示老师的画面大窗口
                    if (uid==mTeacherUid) {
                        setupRemoteVideo(uid);
                    }
                }
            });
        }

        // This handler changes no UI. It only passes the event to Lua, for example
        // onRemoteVideoStateChanged_{"uid":7,"reason":5}. Reasons other than 5 and 6 are only
        // logged.
        @Override
        public void onRemoteVideoStateChanged(final int uid, final int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            Log.d(TAG, "声网-onRemoteVideoStateChanged");
            // 如果reason等于5表示远程用户关闭了摄像头，删除直播连接，显示本地头像
            // 如果reason等于6表示远程用户开启了摄像头，建立直播连接，显示远程老师的视频画面
            if (reason==5||reason==6) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", uid);
                    jsonObject.put("reason", reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBaseBridge("onRemoteVideoStateChanged", jsonObject.toString());
            }
        }

        // Forwards the uid that the engine reports as the active speaker, with no local UI change.
        @Override
        public void onActiveSpeaker(final int uid) {
            super.onActiveSpeaker(uid);
            Log.d(TAG, "声网-onActiveSpeaker-uid:" + uid);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callBaseBridge("onActiveSpeaker", jsonObject.toString());
        }

        // Collects the uids from a volume report. A null entry leaves 0 at its index, so the
        // entries {uid 3, null, uid 5} give "[3, 0, 5]". That is stored as a JSON string, not a
        // JSON array: {"uidArray":"[3, 0, 5]"}.
        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos, int totalVolume) {
            super.onAudioVolumeIndication(audioVolumeInfos, totalVolume);
            int[] uidArray = new int[audioVolumeInfos.length];
            for(int k = 0; k < audioVolumeInfos.length; k++) {
                IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = audioVolumeInfos[k];
                if(audioVolumeInfo != null) {
                    // 输出音量信息
                    Log.d(TAG,"声网-AudioVolumeInfo:"+audioVolumeInfo);
                    uidArray[k] = audioVolumeInfo.uid;
                }
            }

            // An empty report sends nothing to Lua.
            if(uidArray.length>0){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uidArray", Arrays.toString(uidArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBaseBridge("onAudioVolumeIndication", jsonObject.toString());
            }
        }
    };

    /**
     *  选择摄像头
     */
    public static void onSwitchCamera() {
        Log.d(TAG,"onSwitchCamera");
        // This and the audio, speaker and video toggles below call mRtcEngine directly, so they
        // throw NullPointerException before initializeAgoraEngine or after destroyAgoraEngine.
        mRtcEngine.switchCamera();
    }


    /**
     *  取消静音
     */
    public static void cancelMuteAudio() {
        Log.d(TAG,"cancelMuteAudio");
        mRtcEngine.muteLocalAudioStream(false);
    }

    /**
     * 打开静音功能
     */
    public static void openMuteAudio() {
        Log.d(TAG,"openMuteAudio");
        mRtcEngine.muteLocalAudioStream(true);
    }

    /**
     * 打开扬声器
     */
    public static void openSpeakerphone() {
        Log.d(TAG,"openSpeakerphone");
        mRtcEngine.setEnableSpeakerphone(true);
    }

    /**
     * 关闭扬声器
     */
    public static void cancelSpeakerphone() {
        Log.d(TAG,"cancelSpeakerphone");
        mRtcEngine.setEnableSpeakerphone(false);
    }

    /**
     *  关闭视频功能
     */
    public static void disableVideoChat() {
        Log.d(TAG,"disableVideoChat");
        // Mutes only the published local video. It does not turn capture back on after
        // joinVideoChat switched it off with enableLocalVideo(false).
        mRtcEngine.muteLocalVideoStream(true);
    }

    /**
     *  打开视频功能
     */
    public static void enableVideoChat() {
        Log.d(TAG,"enableVideoChat");
        mRtcEngine.muteLocalVideoStream(false);
    }

    /**
     *  离开聊天室
     */
    public static void leaveVideoChat() {
        Log.d(TAG,"leaveVideoChat");
        // Passes mUid, so leaveChannel takes its own-user branch: it stops preview, leaves the
        // channel and makes the window call.
        leaveChannel(mUid);
    }

    /**
     *  调整外放音量
     */
    public static void adjustSignalVolume(String volume){
        Log.d(TAG,"声网-adjustSignalVolume");
        // The string must be a decimal integer. "100" passes 100 to the engine, while "loud"
        // throws NumberFormatException.
        mRtcEngine.adjustPlaybackSignalVolume(Integer.parseInt(volume));
    }

    /**
     * 调用Lua
     */
    private static void callBaseBridge(String functionName, String funcJson){
        // Wraps the event in a Lua long-bracket string assignment. onUserOffline with uid 42
        // becomes msg = [[onUserOffline_{"uid":42}]].
        final String msg = "msg = [[" + functionName + "_" + funcJson + "]]";
        paraEngineActivity.G(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"nplActivate:"+msg);
                ParaEngineLuaJavaBridge.nplActivate(sLuaPath, msg);
            }
        });
    }

    /**
     *  描述大小窗口坐标的函数
     */
    public static void videoWindowCoordinates(String x,String y,String width,String height) {
        Log.d(TAG,"videoWindowCoordinates");
        Log.d(TAG,"声网-x:"+x);
        Log.d(TAG,"声网-y:"+y);
        Log.d(TAG,"声网-width:"+width);
        Log.d(TAG,"声网-height:"+height);
        // The values are parsed one at a time. With ("10","abc","200","100"), mX becomes 10, then
        // the second parse throws and mY, mWidth and mHeight keep their old values. The new values
        // only affect windows built afterwards.
        mX = Integer.parseInt(x);
        mY = Integer.parseInt(y);
        mWidth = Integer.parseInt(width);
        mHeight = Integer.parseInt(height);
    }

    /**
     *  设置RTC SDK
     */
    public static void setupVideoConfiguration() {
        // Only initializeAgoraEngine calls this, right after the engine is created, so it runs
        // once per engine. The 3000 passed to enableAudioVolumeIndication is the report interval
        // in milliseconds, so onAudioVolumeIndication arrives about every three seconds.
        mRtcEngine.setLogFile("agorasdk.log");
        // In simple use cases, we only need to enable video capturing
        // and rendering once at the initialization step.
        // Note: audio recording and playing is enabled by default.
        // 激活音视频
        mRtcEngine.enableVideo();
        // 配置语音编码相关的参数
        mRtcEngine.setAudioProfile(4, 3);
        // 开启提示音量功能
        mRtcEngine.enableAudioVolumeIndication(3000, 3, false);

        // 配置视频编码相关的参数
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0, VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }

    /**
     *  设置本地视频窗口
     */
    public static void setupLocalVideo(final int uid) {

        // 关闭老的浮窗
        c_2.n(paraEngineActivity);
        // 新建浮窗
        c_2.W(paraEngineActivity)
                .z(a_2.CURRENT_ACTIVITY)
                .w(mX,mY)
                .k(null)
                .n(false)
                .u(R.layout.agora_float_local_window, new g_2() {
                    // Finds the container in the new window's layout and sizes it to mWidth x
                    // mHeight. Until videoWindowCoordinates has run, both are 0.
                    @Override
                    public void a(View view) {
                        mLocalContainer = view.findViewById(R.id.local_video_view_container);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLocalContainer.getLayoutParams();
                        layoutParams.width = mWidth;
                        layoutParams.height = mHeight;
                        mLocalContainer.setLayoutParams(layoutParams);
                    }
                }).i(new a.f.a.i.e_2() {
                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void c(View view) {

                    }

                    @Override
                    public void a(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void b(View view, MotionEvent motionEvent) {

                    }

                    // Uses mLocalContainer, which the layout callback above assigns. If that field
                    // is null here, addView throws.
                    @Override
                    public void d(boolean isCreate, String view, View view2) {
                        // Create a SurfaceView object here every time for display a preview in
                        // the local SurfaceView.
                        mLocalView = RtcEngine.CreateRendererView(paraEngineActivity);
                        // Puts this surface above other media surfaces in the window so the
                        // preview is not hidden behind them.
                        mLocalView.setZOrderMediaOverlay(true);
                        mLocalView.setId(853682883);
                        mLocalContainer.addView(mLocalView);

                        // Call setupLocalVideo to initialize the local video view.
                        // After initializing the local video view, you can decide whether to transmit
                        // local video streams by calling mRtcEngine.muteLocalVideoStream
                        // and mRtcEngine.muteAllRemoteVideoStreams methods.
                        mLocalVideo = new VideoCanvas(mLocalView, 1, uid);
                        // Binds the engine's local video to the new view, replacing any earlier
                        // binding. Local video is only drawn after this line and the startPreview
                        // call below.
                        mRtcEngine.setupLocalVideo(mLocalVideo);
                        // Started here and stopped only by leaveChannel for the user's own uid.
                        mRtcEngine.startPreview();
                    }

                    @Override
                    public void f(View view) {

                    }

                    @Override
                    public void e(View view) {

                    }
                }).C();
    }

    /**
     *  设置远程视频窗口
     */
    public static void setupRemoteVideo(final int uid) {

        // 关闭老的浮窗
        c_2.n(paraEngineActivity);
        // 新建浮窗
        c_2.W(paraEngineActivity)
                .z(a_2.CURRENT_ACTIVITY)
                .w(mX,mY)
                .k(null)
                .n(false)
                .u(R.layout.agora_float_remote_window, new g_2() {
                    // Sizes the remote container the same way as the local one, using the same
                    // shared position and size fields.
                    @Override
                    public void a(View view) {
                        mRemoteContainer = view.findViewById(R.id.remote_video_view_container);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRemoteContainer.getLayoutParams();
                        layoutParams.width = mWidth;
                        layoutParams.height = mHeight;
                        mRemoteContainer.setLayoutParams(layoutParams);
                    }
                }).i(new a.f.a.i.e_2() {
                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void c(View view) {

                    }

                    @Override
                    public void a(View view, MotionEvent motionEvent) {

                    }

                    @Override
                    public void b(View view, MotionEvent motionEvent) {

                    }

                    // Binds the given uid, which the event handler only passes when it is the
                    // teacher, to a new view. No overlay z-order is set here, and no preview is
                    // started because the video is remote.
                    @Override
                    public void d(boolean isCreate, String view, View view2) {
                        mRemoteView = RtcEngine.CreateRendererView(paraEngineActivity);
                        mRemoteContainer.addView(mRemoteView);
                        mRemoteVideo = new VideoCanvas(mRemoteView, 1, uid);
                        mRtcEngine.setupRemoteVideo(mRemoteVideo);
                    }

                    @Override
                    public void f(View view) {

                    }

                    @Override
                    public void e(View view) {

                    }
                }).C();
    }

    /**
     *  离开频道
     */
    public static void leaveChannel(final int uid) {
        // Compares uid with mUid first, then with mTeacherUid. Before any join both are 0, so
        // leaveChannel(0) takes the own-user branch. A uid that matches neither is only logged.
        Log.d(TAG,"声网-leaveChannel-uid:"+uid);
        if(uid==mUid){
            // Only the engine calls are guarded, so after destroyAgoraEngine this still makes the
            // window call.
            if (mRtcEngine != null) {
                mRtcEngine.stopPreview();
                mRtcEngine.leaveChannel();
            }
            c_2.n(paraEngineActivity);
        }else if(uid==mTeacherUid){
            c_2.n(paraEngineActivity);
        }
    }

    /**
     *  加入频道
     */
    public static void joinChannel(String token, String channelId,int uid,int teacherUid) {
        // Both uids are stored before the join request so that event callbacks can compare against
        // them.
        mUid = uid;
        mTeacherUid = teacherUid;
        //设置频道需要传uid
        mRtcEngine.joinChannel(token, channelId, "Extra Optional Data", uid);
    }

    /**
     *  初始化实时音视频RTC引擎
     */
    public static void initializeAgoraEngine(String appID) {

        Log.d(TAG,"initializeAgoraEngine");
        Log.d(TAG,"声网-初始化-appID:"+appID);

        try {
            // The engine is created only once. A later call with a different appID has no effect
            // until destroyAgoraEngine clears the field.
            if (mRtcEngine==null) {
                mRtcEngine = RtcEngine.create(paraEngineActivity, appID, mRtcEventHandler);
                setupVideoConfiguration();
            }
        } catch (Exception e) {
            // Any failure from create or configuration is replaced by this fixed message, and the
            // original exception is not attached.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" );
        }
    }

    /**
     * 销毁实时音视频实例
     */
    public static void destroyAgoraEngine() {
        Log.d(TAG,"声网-onDestroy");
        if (mRtcEngine!=null) {
            //声网销毁
            RtcEngine.destroy();
            // Clearing the field lets initializeAgoraEngine create a new engine and makes
            // leaveChannel skip its engine calls.
            mRtcEngine = null;
        }
    }

    /**
     *  加入聊天
     */
    public static void joinVideoChat(String token,String channelName,String uid,String teacherUid) {
        Log.d(TAG,"joinChatGroup");
        Log.d(TAG,"声网-joinChannel...");
        Log.d(TAG,"声网-token:***");
        Log.d(TAG,"声网-channel:"+channelName);
        Log.d(TAG,"声网-uid:"+uid);
        Log.d(TAG,"声网-teacherUid:"+teacherUid);

        // Integer.parseInt limits uids to the signed int range, so "2147483648" throws before any
        // join. After the join request, local video capture is switched off, so the user starts
        // without sending a camera image.
        joinChannel(token,channelName,Integer.parseInt(uid),Integer.parseInt(teacherUid));
        //关闭本地视频的采集和传输
        mRtcEngine.enableLocalVideo(false);
    }


    /**
     *  检测具有必要的权限
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        // A missing permission triggers one request for all three permissions. Because onCreate
        // chains the checks with &&, later checks are skipped, so at most one request is made per
        // onCreate. For example, with audio granted and camera missing, storage is never checked
        // and permissions_state stays false.
        if (ContextCompat.checkSelfPermission(paraEngineActivity,permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(paraEngineActivity, REQUESTED_PERMISSIONS, requestCode);
            Log.d(TAG,"声网-权限动态获取");
            return false;
        }
        return true;
    }

    /**
     *  生命周期：onCreate
     */
    @Override
    public boolean onCreate(Context context, Bundle savedInstanceState, f_2.c_2 saveHelper) {

        // The context must be a ParaEngineActivity, or this cast throws ClassCastException.
        paraEngineActivity = (ParaEngineActivity) context;

        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
            permissions_state = true;
        }

        return false;
    }

    /**
     *  生命周期：onDestroy
     */
    @Override
    public void onDestroy() {
        // Leaving comes before destroying. In the reverse order mRtcEngine would already be null,
        // and leaveChannel would skip stopPreview and leaveChannel.
        leaveVideoChat();
        destroyAgoraEngine();
    }

    /**
     *  生命周期：onStart
     */
    @Override
    public void onStart() {

    }

    /**
     *  生命周期：onPause
     */
    @Override
    public void onPause() {

    }
    /**
     *  生命周期：onResume
     */
    @Override
    public void onResume() {

    }
    /**
     *  生命周期：onStop
     */
    @Override
    public void onStop() {

    }
    /**
     *  生命周期：onSaveInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
    /**
     *  生命周期：onInit
     */
    @Override
    public void onInit(Map<String, Object> manifestMap, boolean isInstall) {

    }
    /**
     *  生命周期：onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
    /**
     *  生命周期：onAppForeground
     */
    @Override
    public void onAppForeground() {

    }
    /**
     *  生命周期：onAppBackground
     */
    @Override
    public void onAppBackground() {

    }

    /**
     *  生命周期：onRequestPermissionsResult
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}

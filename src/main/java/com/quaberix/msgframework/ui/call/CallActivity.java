/*
 * Runs the screen for a single audio or video call on top of the application-wide WebRtcClient,
 * which reports call events back through the RtcListener methods. onCreate reads the intent
 * extras, sets the audio route, registers this activity as the client's listener and calls load.
 * load binds the views and renderers, and the GL surface's ready callback then runs startCam to
 * answer or place the call. Each client callback updates lastStatus and posts its UI change to the
 * main looper, and most of them finish the activity. onDestroy then stores the call locally and
 * reports it over the socket, while a static MediaPlayer plays the ring tones.
 */
package com.quaberix.msgframework.ui.call;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Call;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.ui.call.webrtc.PeerConnectionParameters;
import com.quaberix.msgframework.ui.call.webrtc.SystemWebRTCObject;
import com.quaberix.msgframework.ui.call.webrtc.WebRtcClient;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;
import org.webrtc.VideoTrack;

public class CallActivity extends Activity implements WebRtcClient.RtcListener, PermissionManager.PermissionRequestResultListener {
    /**
     * Read by load and by every status text. Nothing in this class assigns them, so they hold
     * whatever was stored before the activity started.
     */
    public static String lastPhotoURL = "";
    public static String lastVisibleName = "";
    /**
     * True only between onResume and onPause of the most recent instance.
     */
    public static boolean isOpen = false;

    /**
     * Every layout constant is a percentage of the GL surface, as VideoRendererGui.create/update
     * expect. While connecting, the local preview fills 0..100. Once connected it shrinks to a
     * 25x25 box at 70,5 in the upper right, and the remote view always fills the surface.
     * refreshBlurView turns the same percentages into pixels.
     */
    private final static int LOCAL_X_CONNECTING = 0;
    private final static int LOCAL_Y_CONNECTING = 0;
    private final static int LOCAL_WIDTH_CONNECTING = 100;
    private final static int LOCAL_HEIGHT_CONNECTING = 100;
    private final static int LOCAL_X_CONNECTED = 70;
    private final static int LOCAL_Y_CONNECTED = 5;
    private final static int LOCAL_WIDTH_CONNECTED = 25;
    private final static int LOCAL_HEIGHT_CONNECTED = 25;
    private final static int REMOTE_X = 0;
    private final static int REMOTE_Y = 0;
    private final static int REMOTE_WIDTH = 100;
    private final static int REMOTE_HEIGHT = 100;

    /**
     * Both are checked before the camera starts, and both are requested together by
     * checkPermissions.
     */
    private static final String[] RequiredPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Static and used only by the synchronized static playMusic/stopMusic, so at most one ring
     * tone plays in the process, even across activity instances.
     */
    private static MediaPlayer mediaPlayer;
    private Context context;
    private AudioManager mAudioMgr;
    private WebRtcClient client;
    private String lastPeerId;
    private CALLDIRECTION lastCallDirection;
    /**
     * Stays null until the first call event. startCam, the vibration loop, onCallReceived,
     * refreshLocalRender and refreshBlurView all branch on it.
     */
    private STATUS lastStatus;
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    private GLSurfaceView videoSurfaceView;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private ImageView ivCallerImage, blurView;
    private RelativeLayout rlCallControls;
    private TextView tvCallerName, tvDuration;
    private Handler mainHandler, vibrateHandler;
    /**
     * In milliseconds: an incoming ring is ended by runTimeout after 40 s unless it is answered,
     * rejected or cancelled first.
     */
    private int timeoutDuration = 40000;
    /**
     * These defaults are replaced in onCreate from the "videoEnabled" extra, except audioEnabled,
     * which always starts on.
     */
    private boolean speakerEnabled = true;
    private boolean videoEnabled = true;
    private boolean hideLocalVideo = false;
    private boolean audioEnabled = true;
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String AUDIO_CODEC_OPUS = "opus";
    /**
     * Static, so the chosen camera side carries over to the next call in the same process. It is
     * passed into PeerConnectionParameters.
     */
    private static boolean frontCamera = true;
    private ImageButton btnCancelEndCall, btnAnswer, btnReject, btnChangeCamera, btnDisableCamera, btnDisableMic;
    /**
     * Gives a 300 ms pulse and reposts itself 600 ms later, so the pattern is 300 ms on and 300 ms
     * off for as long as lastStatus is CALLING. The first run after the status changes calls
     * stopVibrate and ends the chain. API 26+ needs VibrationEffect; older devices use the plain
     * duration overload.
     */
    private Runnable vibrateRunnable = new Runnable() {
        @Override
        public void run() {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(300);
            }
            if (lastStatus == STATUS.CALLING)
                vibrateHandler.postDelayed(vibrateRunnable, 600);
            else
                stopVibrate();
        }
    };
    /**
     * Records the mode the call started in. The camera toggle changes videoEnabled but not this,
     * so the call log type follows the original request.
     */
    private boolean startVideoCall;
    /**
     * startTime is set when a call rings in, succeeds outbound or connects. endTime is set only in
     * onVideoConversationEnded, and addCall reads a null endTime as a call that never ended
     * normally.
     */
    private Date startTime, endTime;
    private String connectionID;

    /**
     * The order matters: the listener and parameters are set before load, because load triggers
     * startCam through the GL callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);

        Utility.log("testtest3 -> CallActivity onCreate");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notification posted under id 123456 as the call screen opens.
        notificationManager.cancel(123456);

        context = getApplicationContext();
        // Client callbacks may arrive off the UI thread, so every view change below is posted
        // through this handler.
        mainHandler = new Handler(Looper.getMainLooper());

        // If permissions are missing, this asks for them, and the result later reaches
        // onPermissionResult, which calls startCam.
        checkPermissions();

        // The extra defaults to false, so a missing extra means an audio call with local video
        // hidden and the earpiece in use. With true, video and speaker are on and hideLocalVideo
        // is false.
        videoEnabled = getIntent().getBooleanExtra("videoEnabled", false);
        hideLocalVideo = !videoEnabled;
        speakerEnabled = videoEnabled;
        startVideoCall = videoEnabled;

        mAudioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mAudioMgr.setSpeakerphoneOn(speakerEnabled);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Uses the display size in pixels together with the VP9 and opus codec names.
        PeerConnectionParameters peerConnectionParameters = new PeerConnectionParameters
                (videoEnabled, audioEnabled, frontCamera, false, size.x, size.y, 30, 1, VIDEO_CODEC_VP9, true, 1, AUDIO_CODEC_OPUS, true);
        MessageApplication.systemWebRTCObject.webRtcClient.setListener(this, context, peerConnectionParameters);

        // When the app was not in the foreground and the call is incoming, it dismisses the
        // keyguard and rings at once. Otherwise startCam handles the incoming call once the GL
        // view is ready. Its lastStatus == null check keeps the call from ringing twice.
        boolean fg = foregrounded();
        boolean incoming = getIntent().getBooleanExtra("incoming", false);
        String peerId = getIntent().getStringExtra("peerId");
        load();
        if (!fg && incoming) {
            unlock();
            onCallReceived(peerId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOpen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOpen = false;
    }

    /**
     * Queries this process's own importance and counts both IMPORTANCE_FOREGROUND and
     * IMPORTANCE_VISIBLE as foreground.
     */
    public static boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    /**
     * FLAG_DISMISS_KEYGUARD lets the call screen come up over a non-secure lock screen.
     */
    private void unlock() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * Binds the shared client, hands the GL surface to VideoRendererGui, creates both renderers
     * and wires the buttons. startCam does not run here but in the setView callback, once the GL
     * context is ready.
     */
    public void load() {
        client = MessageApplication.systemWebRTCObject.webRtcClient;

        videoSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        videoSurfaceView.setPreserveEGLContextOnPause(false);
        videoSurfaceView.setKeepScreenOn(true);
        VideoRendererGui.setView(videoSurfaceView, new Runnable() {
            @Override
            public void run() {
                startCam();
            }
        });

        // Both renderers start in the connecting layout. The local one covers the whole surface
        // until a remote stream arrives.
        remoteRender = VideoRendererGui.create(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, true);
        localRender = VideoRendererGui.create(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, true);

        blurView = (ImageView) findViewById(R.id.blurView);
        ivCallerImage = (ImageView) findViewById(R.id.iv_caller_image);
        tvCallerName = (TextView) findViewById(R.id.tv_caller_name);
        tvDuration = (TextView) findViewById(R.id.tv_duration);
        rlCallControls = (RelativeLayout) findViewById(R.id.rl_call_controls);
        btnChangeCamera = (ImageButton) findViewById(R.id.btn_change_camera);
        btnDisableMic = (ImageButton) findViewById(R.id.btn_disable_mic);
        btnDisableCamera = (ImageButton) findViewById(R.id.btn_disable_camera);
        btnReject = (ImageButton) findViewById(R.id.btn_reject);
        btnCancelEndCall = (ImageButton) findViewById(R.id.btn_cancel_end_call);
        btnAnswer = (ImageButton) findViewById(R.id.btn_answer);

        // btnCancelEndCall is wired later, because its action depends on the state: cancel while
        // an outgoing call rings, end once the call is active.
        btnAnswer.setOnClickListener(answerClickListener);
        btnReject.setOnClickListener(rejectClickListener);
        btnChangeCamera.setOnClickListener(changeCamClickListener);
        btnDisableMic.setOnClickListener(disableMicClickListener);
        btnDisableCamera.setOnClickListener(disableCamClickListener);

        btnDisableMic.setImageResource(audioEnabled ? R.drawable.microphone_enabled : R.drawable.microphone_disabled);
        btnDisableCamera.setImageResource(videoEnabled ? R.drawable.camera_enabled : R.drawable.camera_disabled);
        // In an audio call the change-camera button acts as the speaker toggle, so its icon comes
        // from speakerEnabled.
        refreshChangeCamBtn();

        ivCallerImage.setVisibility(View.VISIBLE);
        if (Utility.isValid(lastPhotoURL)) {
            String url = Utility.getProfileURLString(lastPhotoURL);
            Glide.with(ivCallerImage).load(url).into(ivCallerImage);
        } else {
            Glide.with(ivCallerImage).load(R.drawable.ic_default_user).into(ivCallerImage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the duration timer and records the call first. Then it releases the client and
        // renderer and ends any vibration. addCall uses only fields captured earlier, not the
        // client.
        timer.cancel();
        addCall();
        unload();
        stopVibrate();
    }

    public void unload() {
        // Tells the shared client to tear down its call state, then posts VideoRendererGui.dispose
        // to the main looper.
        client.onCustomDestroy();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoRendererGui.dispose();
            }
        });
    }

    /**
     * Returns whether both permissions are granted. When they are not, it does nothing and waits
     * for onPermissionResult to call it again.
     */
    public boolean startCam() {
        boolean permission = PermissionManager.isPermissionsGranted(context, RequiredPermissions);
        if (permission) {
            client.setCamera();
            boolean incoming = getIntent().getBooleanExtra("incoming", false);
            String peerId = getIntent().getStringExtra("peerId");
            if (incoming) {
                // Only when onCreate has not already handled the call. Otherwise the ring tone,
                // vibration and timeout would start a second time.
                if (lastStatus == null)
                    onCallReceived(peerId);
            }
            else if (peerId != null && peerId.length() > 0)
                MessageApplication.systemWebRTCObject.call(peerId, videoEnabled, new SystemWebRTCObject.WebRTCCallListener() {
                    @Override
                    public void onCallStart() {
                        Utility.log("onCallStart");
                    }

                    @Override
                    public void onCallError() {
                        Utility.log("onCallError");
                    }

                    @Override
                    public void onCallSuccess() {
                        startTime = new Date();
                        connectionID = client.getConnectionID();
                        Utility.log("onCallSuccess");
                    }
                });
        }
        return permission;
    }

    /**
     * Creates a fresh main-looper handler each time and gives the first pulse 300 ms later.
     * Outside CALLING it does nothing.
     */
    private void startVibrate() {
        if (lastStatus == STATUS.CALLING) {
            vibrateHandler = new Handler(Looper.getMainLooper());
            vibrateHandler.postDelayed(vibrateRunnable, 300);
        }
    }

    /**
     * Drops the pending pulse and the handler. When vibrateHandler is already null it does
     * nothing.
     */
    private void stopVibrate() {
        if (vibrateHandler != null) {
            vibrateHandler.removeCallbacks(vibrateRunnable);
            vibrateHandler = null;
        }
    }

    /**
     * Stops any previous tone, then loops the raw resource on STREAM_RING. The descriptor is
     * closed in finally right after setDataSource, whether or not that call succeeds. Failures are
     * only logged, so the call goes on without sound.
     */
    public static synchronized void playMusic(int rawId, Context context) {
        stopMusic();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            AssetFileDescriptor afd = context.getResources()
                    .openRawResourceFd(rawId);
            try {
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Utility.log(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no tone is playing. Otherwise it stops and releases the player so the next
     * playMusic starts clean.
     */
    public static synchronized void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * In a video call it flips the camera and re-lays out the preview. In an audio call it toggles
     * the speakerphone and updates the icon.
     */
    private View.OnClickListener changeCamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (videoEnabled) {
                frontCamera = !frontCamera;
                client.rotateCamera();
                refreshLocalRender();
            } else {
                speakerEnabled = !speakerEnabled;
                mAudioMgr.setSpeakerphoneOn(speakerEnabled);
                refreshChangeCamBtn();
            }
        }
    };

    private void refreshChangeCamBtn() {
        if (videoEnabled)
            btnChangeCamera.setImageResource(R.drawable.camera_rotate);
        else
            btnChangeCamera.setImageResource(speakerEnabled ? R.drawable.speaker_enabled : R.drawable.speaker_disabled);
    }

    /**
     * Only the local audio track is muted or unmuted. The call itself stays up.
     */
    private View.OnClickListener disableMicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            audioEnabled = !audioEnabled;
            btnDisableMic.setImageResource(audioEnabled ? R.drawable.microphone_enabled : R.drawable.microphone_disabled);
            if (audioEnabled)
                client.enableAudioTrack();
            else
                client.disableAudioTrack();
        }
    };

    /**
     * Setting hideLocalVideo to false means an audio-started call now shows the blur overlay in
     * place of the preview. Turning video on also forces the speakerphone on.
     */
    private View.OnClickListener disableCamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            videoEnabled = !videoEnabled;
            hideLocalVideo = false;

            btnDisableCamera.setImageResource(videoEnabled ? R.drawable.camera_enabled : R.drawable.camera_disabled);

            if (videoEnabled)
                client.enableVideoTrack();
            else
                client.disableVideoTrack();

            if (videoEnabled) {
                speakerEnabled = true;
                mAudioMgr.setSpeakerphoneOn(speakerEnabled);
            }

            refreshChangeCamBtn();
            refreshBlurView();
        }
    };

    /**
     * Cancels the ring timeout before answering. The UI switches to the active state only when
     * onAddRemoteStream reports the connection.
     */
    private View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopMusic();
            mainHandler.removeCallbacks(runTimeout);
            client.answer();
        }
    };

    /**
     * Used while our own outgoing call is still ringing. It tells the peer to stop and closes the
     * screen.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopMusic();
            mainHandler.removeCallbacks(runTimeout);
            client.cancel();
            rlCallControls.setVisibility(View.GONE);
            finish();
        }
    };

    /**
     * Sets END before calling endCall, then runs onVideoConversationEnded directly, which stamps
     * endTime and finishes.
     */
    private View.OnClickListener endCallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopMusic();
            lastStatus = STATUS.END;
            mainHandler.removeCallbacks(runTimeout);
            client.endCall();
            rlCallControls.setVisibility(View.GONE);
            onVideoConversationEnded();
        }
    };

    /**
     * Declines an incoming call and closes the screen without setting endTime, so addCall logs it
     * without an end date.
     */
    private View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopMusic();
            mainHandler.removeCallbacks(runTimeout);
            client.reject();
            rlCallControls.setVisibility(View.GONE);
            finish();
        }
    };

    /**
     * Posted only by onCallReceived. If nothing removes it within timeoutDuration, it tells the
     * client, drops the peer and closes the screen.
     */
    private Runnable runTimeout = new Runnable() {
        @Override
        public void run() {
            stopMusic();
            client.timeout();
            WebRtcClient.removePeer(lastPeerId);

            rlCallControls.setVisibility(View.GONE);
            finish();
        }
    };

    /**
     * Runs for an outgoing call. It marks the direction, plays the outgoing tone and shows only
     * the cancel button.
     */
    @Override
    public void onCallSent(String to) {
        lastPeerId = to;
        lastStatus = STATUS.CALLING;
        lastCallDirection = CALLDIRECTION.OUTGOING;
        playMusic(R.raw.outgoing, getApplicationContext());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tvCallerName.setText(lastVisibleName + " Aranıyor");
                rlCallControls.setVisibility(View.VISIBLE);
                btnCancelEndCall.setOnClickListener(cancelClickListener);
                btnCancelEndCall.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.GONE);
                btnAnswer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * While a call is ACTIVE, a new caller gets a busy reply and the current call is left
     * untouched. Otherwise the call starts ringing and vibrating, and the 40 s timeout is armed.
     */
    @Override
    public void onCallReceived(final String fromPeerId) {
        if (lastStatus == STATUS.ACTIVE) {
            client.busy(fromPeerId);
        } else {
            // The ring moment serves as the start time for now. onVideoConversationStarted
            // replaces it if the call connects.
            startTime = new Date();
            connectionID = client.getConnectionID();
            lastPeerId = fromPeerId;
            lastStatus = STATUS.CALLING;
            lastCallDirection = CALLDIRECTION.INCOMING;
            playMusic(R.raw.incoming, getApplicationContext());
            startVibrate();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.log(fromPeerId + " tarafından aranıyorsunuz.");
                    tvCallerName.setText(lastVisibleName + " Arıyor");
                    rlCallControls.setVisibility(View.VISIBLE);
                    btnCancelEndCall.setVisibility(View.GONE);
                    btnReject.setVisibility(View.VISIBLE);
                    btnAnswer.setVisibility(View.VISIBLE);
                }
            });
            mainHandler.postDelayed(runTimeout, timeoutDuration);
        }
    }

    /**
     * Resets startTime and connectionID to the moment the call connected, shows the duration timer
     * and turns the single button into end call.
     */
    @Override
    public void onVideoConversationStarted() {
        lastStatus = STATUS.ACTIVE;
        stopMusic();
        startTime = new Date();
        connectionID = client.getConnectionID();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.log("Görüşme başladı.");
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ivCallerImage.setVisibility(View.GONE);
                startTimer();
                tvCallerName.setText(lastVisibleName);
                btnCancelEndCall.setOnClickListener(endCallClickListener);
                btnCancelEndCall.setVisibility(View.VISIBLE);
                btnReject.setVisibility(View.GONE);
                btnAnswer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Seconds elapsed, changed only on the UI thread inside the timer task.
     */
    private int count = 0;
    /**
     * Example: count 75 becomes new Date(75000), which formats as "01:15".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());

    /**
     * The TimerTask runs on the Timer's own thread, so each tick hops to the UI thread. The first
     * tick comes after 1 s, then one every second.
     */
    private void startTimer() {
        count = 0;
        tvDuration.setVisibility(View.VISIBLE);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    count++;
                    tvDuration.setText(formatter.format(new Date(count * 1000)));
                });
            }
        }, 1000, 1000);
    }

    /**
     * One Timer for the life of the activity, cancelled in onDestroy.
     */
    private Timer timer = new Timer();

    /**
     * Works out from/to from the call direction, saves a Call row, then sends an add_call record
     * over the socket. If our own call never ended normally, it also sends and stores an
     * unanswered-call message first. Every exception is caught and printed.
     */
    private void addCall() {
        try {
            String from = "", to = "";
            // When no direction was ever set, the else branch applies and lastPeerId is logged as
            // the caller.
            if (lastCallDirection == CALLDIRECTION.OUTGOING) {
                from = UserInfo.myUserID;
                to = lastPeerId;
            } else {
                from = lastPeerId;
                to = UserInfo.myUserID;
            }
            String callType = startVideoCall ? "video" : "audio";
            Call call = new Call(connectionID, from, to, callType, "", startTime, endTime);
            UserInfo.database.callModel().insertCall(call);
            JsonObject addCallJson = new JsonObject();
            addCallJson.addProperty("Type", "set");
            addCallJson.addProperty("Task", "add_call");
            addCallJson.addProperty("CallID", connectionID);
            addCallJson.addProperty("From", from);
            addCallJson.addProperty("To", to);
            addCallJson.addProperty("CallType", callType);
            addCallJson.addProperty("Info", "");
            if (startTime != null)
                addCallJson.addProperty("StartDate", GsonDateFormatAdapter.sdf.format(startTime));
            // endTime is null on every path except onVideoConversationEnded, such as reject,
            // cancel, timeout, expire and busy.
            if (endTime != null) {
                addCallJson.addProperty("EndDate", GsonDateFormatAdapter.sdf.format(endTime));
            } else if (from.contentEquals(UserInfo.myUserID)) {
                Conversation conversation = UserInfo.database.conversationModel().getConversation(to);
                if (conversation == null) {
                    conversation = new Conversation(to);
                    UserInfo.database.conversationModel().insertConversation(conversation);
                }

                // The payload carries the call type. For a video call it is {"type": "video"}.
                Message message = new Message(to, Consts.MESSAGE_TYPE_UNANSWERED_CALL, "{\"type\": \"" + callType + "\"}", conversation.ConversationID, 0);
                UserInfo.sendToSocket(UserInfo.gson.toJson(message, Message.class));
                UserInfo.database.insertMessage(message);
            }
            UserInfo.sendToSocket(addCallJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoConversationEnded() {
        lastStatus = STATUS.END;
        stopMusic();
        mainHandler.removeCallbacks(runTimeout);
        endTime = new Date();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.log("Görüşme sona erdi.");

                rlCallControls.setVisibility(View.GONE);
                btnCancelEndCall.setVisibility(View.GONE);
                btnReject.setVisibility(View.VISIBLE);
                btnAnswer.setVisibility(View.VISIBLE);
                finish();
            }
        });
    }

    /**
     * Like the other terminal callbacks below, it records the status, silences the tone, shows a
     * toast with the peer's name and finishes.
     */
    @Override
    public void onCallRejected() {
        lastStatus = STATUS.REJECTED;
        stopMusic();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.log(lastPeerId + " tarafından arama reddedildi.");
                rlCallControls.setVisibility(View.GONE);
                showInfo(lastVisibleName + " tarafından arama reddedildi.");
                finish();
            }
        });
    }

    /**
     * Unlike the rejection path, it also removes the pending ring timeout, since this side may
     * still be ringing.
     */
    @Override
    public void onCallCancelled() {
        lastStatus = STATUS.CANCEL;
        stopMusic();
        mainHandler.removeCallbacks(runTimeout);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.log(lastPeerId + " tarafından arama iptal edildi.");
                showInfo(lastVisibleName + " tarafından arama iptal edildi.");
                rlCallControls.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Sets EXPIRE and closes the screen with a toast naming lastVisibleName.
     */
    @Override
    public void onExpire(String peer) {
        lastStatus = STATUS.EXPIRE;
        stopMusic();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.log(lastPeerId + " kullanıcısına ulaşılamadı.");
                rlCallControls.setVisibility(View.GONE);
                showInfo(lastVisibleName + " kullanıcısına ulaşılamadı.");
                finish();
            }
        });
    }

    /**
     * Sets TIMEOUT, which is distinct from our own runTimeout, and closes the screen.
     */
    @Override
    public void onTimeout(String peer) {
        lastStatus = STATUS.TIMEOUT;
        stopMusic();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.log(lastPeerId + " kullanıcısı cevap vermedi.");
                rlCallControls.setVisibility(View.GONE);
                showInfo(lastVisibleName + " kullanıcısı cevap vermedi.");
                finish();
            }
        });
    }

    /**
     * Leaves lastStatus as it was, only silencing the tone and closing the screen.
     */
    @Override
    public void onBusy(String peer) {
        stopMusic();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Utility.log(lastPeerId + " kullanıcısı başka bir görüşmede.");
                rlCallControls.setVisibility(View.GONE);
                showInfo(lastVisibleName + " kullanıcısı başka bir görüşmede.");
                finish();
            }
        });
    }

    /**
     * Picks one of three local layouts. A zero-size box hides it, the corner box applies when
     * ACTIVE, and full screen applies otherwise. It then moves the blur overlay to match.
     */
    private void refreshLocalRender() {
        if (hideLocalVideo)
            VideoRendererGui.update(localRender, 0, 0, 0, 0, scalingType, true);
        else if (lastStatus == STATUS.ACTIVE)
            VideoRendererGui.update(localRender, LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED, scalingType, true);
        else
            VideoRendererGui.update(localRender, LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING, scalingType, true);

        refreshBlurView();
    }

    /**
     * Example with a 1080x1920 screen and dpToPx(25)=75: size.y becomes 1845. In the ACTIVE state
     * x=756, y=92 (1845*5/100 truncates 92.25), w=270 and h=461. The extra pixel added to width
     * and height covers the truncation.
     */
    private void refreshBlurView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                int x, y, w, h;
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                size.y -= Utility.dpToPx(25);
                // Place the blur overlay over the local preview, converting percentages to pixels
                if (lastStatus == STATUS.ACTIVE) {
                    x = size.x * LOCAL_X_CONNECTED / 100;
                    y = size.y * LOCAL_Y_CONNECTED / 100;
                    w = size.x * LOCAL_WIDTH_CONNECTED / 100;
                    h = size.y * LOCAL_HEIGHT_CONNECTED / 100;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
                    params.width = w + 1;
                    params.height = h + 1;
                    blurView.setLayoutParams(params);
                    blurView.setX(x);
                    blurView.setY(y);
                } else {
                    x = size.x * LOCAL_X_CONNECTING / 100;
                    y = size.y * LOCAL_Y_CONNECTING / 100;
                    w = size.x * LOCAL_WIDTH_CONNECTING / 100;
                    h = size.y * LOCAL_HEIGHT_CONNECTING / 100;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
                    params.width = w + 1;
                    params.height = h + 1;
                    blurView.setLayoutParams(params);
                    blurView.setX(x);
                    blurView.setY(y);
                }
                // Shown only when video is off and the preview is not hidden, that is, after the
                // user turned the camera off.
                blurView.setVisibility(videoEnabled || hideLocalVideo ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Kept so that a new local stream detaches the old renderer and does not draw twice.
     */
    VideoTrack localVideoTrack;
    VideoRenderer localVideoRenderer;

    /**
     * Only the first video track is rendered. A stream with no video tracks is ignored.
     */
    @Override
    public void onLocalStream(MediaStream localStream) {
        if (localStream.videoTracks.size() > 0) {

            if (localVideoTrack != null && localVideoRenderer != null) {
                localVideoTrack.removeRenderer(localVideoRenderer);
            }
            localVideoTrack = localStream.videoTracks.get(0);
            localVideoRenderer = new VideoRenderer(localRender);
            localVideoTrack.addRenderer(localVideoRenderer);

            refreshLocalRender();
        }
    }

    /**
     * The arrival of a remote stream is what marks the call as started. The local view shrinks to
     * the corner even when the remote stream has no video.
     */
    @Override
    public void onAddRemoteStream(MediaStream remoteStream, int endPoint) {
        if (remoteStream.videoTracks.size() > 0) {
            remoteStream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
            VideoRendererGui.update(remoteRender, REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT, scalingType, true);
        }
        VideoRendererGui.update(localRender, LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED, scalingType, true);
        onVideoConversationStarted();
        refreshBlurView();
    }

    /**
     * Restores the full-screen local layout, the same values as the connecting constants.
     */
    @Override
    public void onRemoveRemoteStream(int i) {
        VideoRendererGui.update(localRender, 0, 0, 100, 100, scalingType, true);
        refreshBlurView();
    }

    /**
     * Socket status changes are ignored on this screen.
     */
    @Override
    public void onConnectionChanged(String changedSocketStatus) {
    }

    /**
     * Empty, so the back button cannot leave the call. The screen closes only through the buttons
     * or the client callbacks.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Registers this activity on PermissionManager's static listener before requesting, so the
     * result comes back here. When both are already granted it does nothing.
     */
    private void checkPermissions() {
        boolean permission = PermissionManager.isPermissionsGranted(context, RequiredPermissions);
        if (!permission) {
            PermissionManager.mPermissionResultListener = this;
            PermissionManager.requestPermissions(this, 1234, RequiredPermissions);
        }
    }

    /**
     * On denial it only shows a toast, and the screen stays open without a camera or an outgoing
     * call.
     */
    @Override
    public void onPermissionResult(boolean isGranted, int reqCode, String[] permissions) {
        if (isGranted)
            startCam();
        else
            Toast.makeText(context, "Görüntülü görüşme için bu izinleri vermeniz gerekmektedir.", Toast.LENGTH_LONG).show();
    }

    /**
     * Read only by addCall to decide which side is from and which is to.
     */
    private enum CALLDIRECTION {
        INCOMING,
        OUTGOING
    }

    /**
     * Values of lastStatus. Only CALLING and ACTIVE are tested in branches, and the rest are set
     * by the terminal callbacks.
     */
    private enum STATUS {
        ERROR,
        CALLING,
        REJECTED,
        ACTIVE,
        END,
        CANCEL,
        EXPIRE,
        TIMEOUT
    }

    /**
     * Uses the application context, so the toast still shows after finish() closes the screen.
     */
    private void showInfo(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

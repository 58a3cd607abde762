/*
 * Sets up process-wide state at startup, keeps the messaging and call sockets tied to whether the
 * app is in the foreground, and posts message notifications. onCreate registers the instance as a
 * process lifecycle observer, then loads the keys, builds both Gson instances and opens the
 * database before any other code reads UserInfo. Only when a stored user ID is valid does it load
 * the user's contact, run the conversation and group writing initialisers and register the network
 * receiver. ON_STOP marks the process as in the background and closes both sockets, and a later
 * ON_RESUME reconnects them. Static helpers post grouped notifications, fetch a JWT token and hand
 * out ids from one shared counter.
 */
package com.quaberix.msgframework;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.GsonBuilder;
import com.quaberix.baselibrary.utils.DeviceUtils;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.db.AppDatabase;
import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.manager.LogManager;
import com.quaberix.msgframework.manager.RingToneForUserManager;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.ui.call.webrtc.SystemWebRTCObject;
import com.quaberix.msgframework.ui.call.webrtc.WebRtcClient;
import com.quaberix.msgframework.ui.call.webrtc.WebSocketManager;
import com.quaberix.msgframework.ui.splash.SplashActivity;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.MessageSerializeAdapter;
import com.quaberix.msgframework.utils.OkHttpHelper;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageApplication extends Application implements LifecycleObserver {
    private static final String CHANNEL_ID = "spec";
    /**
     * The ":NAME" placeholder is replaced with a ringtone's display name, so a ringtone named
     * "bell" gives the channel id "spec_to_person_private_bell".
     */
    private static final String CHANNEL_ID_TO_PERSON_PRIVATE = "spec_to_person_private_:NAME";
    private static final String SILENT_CHANNEL_ID = "spec_silent";
    /**
     * Set by stopped() and read and cleared by resumed(), so sockets reconnect only on a resume
     * that follows a stop, not on the first resume after launch.
     */
    public static boolean isBackground = false;
    public static Handler mainHandler;
    public static String packetEncryptKey = "";
    public static String messageEncryptKey = "";
    public static String fileEncryptKey = "";
    public static String waitingForUniqueID = "";
    public static int waitingConversationType;
    /**
     * addLog appends each entry followed by a newline, and nothing in this class clears it.
     */
    public static String log = "";
    public static SystemWebRTCObject systemWebRTCObject;
    public static String jwtToken = "";
    /**
     * Maps a conversation's unique ID to the id of its summary notification, so each later message
     * of that conversation re-posts the same summary instead of adding a new one.
     */
    static private Map<String, Integer> groupIDs = new HashMap<String, Integer>();
    /**
     * Feeds getID, so PendingIntent request codes, notification ids and summary ids all come from
     * one sequence, which starts at 1.
     */
    static private final AtomicInteger idCounter = new AtomicInteger(0);

    public static void addLog(String log) {
        MessageApplication.log += log + "\n";
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void created() {
        Utility.log("ON_CREATE");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void started() {
        Utility.log("ON_START");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumed() {
        Utility.log("ON_RESUME");
        SpexMesajSocketClient spexMesajSocketClient = SpexMesajSocketClient.getInstance();
        // Clearing the flag before connecting means a second resume without a stop in between does
        // not connect again.
        if (CallActivity.foregrounded() && isBackground) {
            isBackground = false;
            // Without a valid user ID there is no session to reconnect, and the flag is still
            // cleared.
            if (Utility.isValid(UserInfo.myUserID)) {
                spexMesajSocketClient.connect(UserInfo.myUserID);
                connectWebrtcSocket();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void paused() {
        Utility.log("ON_PAUSE");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stopped() {
        Utility.log("ON_STOP");
        isBackground = true;
        // Both closes only start the socket's closing; neither waits for the server to answer it.
        closeMessageSocket();
        closeWebrtcSocket();
    }

    /**
     * Only an open socket is closed. Any exception is printed and swallowed, so callers never see
     * one.
     */
    public static void closeMessageSocket() {
        try {
            SpexMesajSocketClient spexMesajSocketClient = SpexMesajSocketClient.getInstance();
            if (spexMesajSocketClient.webSocketClient != null && spexMesajSocketClient.webSocketClient.isOpen()) {
                spexMesajSocketClient.webSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows systemWebRTCObject to the client, its socket manager and its socket, and stops at
     * the first null link. systemWebRTCObject stays null when calls are disabled in Config, and
     * the exception this raises is caught below.
     */
    private void closeWebrtcSocket() {
        try {
            WebRtcClient webRtcClient = MessageApplication.systemWebRTCObject.webRtcClient;
            if (webRtcClient == null)
                return;
            WebSocketManager webSocketManager = webRtcClient.getWebSocketManager();
            if (webSocketManager == null)
                return;
            WebSocketClient webSocketClient = webSocketManager.getSocket();
            if (webSocketClient != null && webSocketClient.isOpen()) {
                webSocketClient.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same chain as closeWebrtcSocket, but connects through the manager only when a
     * socket exists and is not open, so a null socket leads to no connect.
     */
    private void connectWebrtcSocket() {
        try {
            WebRtcClient webRtcClient = MessageApplication.systemWebRTCObject.webRtcClient;
            if (webRtcClient == null)
                return;
            WebSocketManager webSocketManager = webRtcClient.getWebSocketManager();
            if (webSocketManager == null)
                return;
            WebSocketClient webSocketClient = webSocketManager.getSocket();
            if (webSocketClient != null && !webSocketClient.isOpen()) {
                webSocketManager.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, the process lifecycle calls created, started, resumed, paused and stopped
        // on this instance.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The keys come from the settings resource, read through this context.
        UserInfo.context = getApplicationContext();
        fileEncryptKey = Utility.getFileKey();
        messageEncryptKey = Utility.getMessageKey();
        packetEncryptKey = Utility.getPacketKey();
        AndroidNetworking.initialize(getApplicationContext());
        // A handler on the main looper, shared statically so other code can post work to the main
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
        // Has to be set before AppDatabase.getInstance is called below.
        AppDatabase.context = getApplicationContext();
        // Both instances skip fields without @Expose and format Date with GsonDateFormatAdapter.
        // Only this one uses MessageSerializeAdapter for Message, while gsonForMessage serialises
        // a Message field by field, as the notification intent extra does.
        UserInfo.gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter())
                .registerTypeAdapter(Message.class, new MessageSerializeAdapter())
                .create();
        UserInfo.gsonForMessage = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Date.class, new GsonDateFormatAdapter())
                .create();
        UserInfo.database = AppDatabase.getInstance(false);
        String myUserID = UserInfo.getUserID();
        // When no user is stored, the network receiver is never registered, so connectivity
        // changes trigger no reconnect until a later start.
        if (Utility.isValid(myUserID)) {
            UserInfo.myContact = UserInfo.database.contactModel().getContactById(myUserID);
            UserInfo.database.conversationModel().initConversationWriting();
            UserInfo.database.conversationModel().initGroupConversationWriting();
            NetworkChangeReceiver receiver = new NetworkChangeReceiver();
            UserInfo.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Config.logEnabled) LogManager.createLogFile(); // named after the stored user, if any
        // Otherwise systemWebRTCObject stays null.
        if (Config.videoCallEnabled || Config.audioCallEnabled) {
            systemWebRTCObject = new SystemWebRTCObject();
        }
    }

    /**
     * Needs UserInfo.context, which onCreate sets. Any failure is printed and gives an empty
     * string.
     */
    public static String getVersionName() {
        try {
            PackageInfo packageInfo = UserInfo.context.getPackageManager().getPackageInfo(UserInfo.context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Finds the message's conversation by its ConversationType: 0 looks up a one-to-one
     * conversation by sender, 1 a group by recipient and 2 a channel by recipient. Any other type,
     * or a null message, leaves the conversation null. A muted conversation posts nothing. A
     * conversation with a ringtone path changes the sound and the channel. The Glide load for
     * media previews blocks the calling thread.
     */
    public static void generateNotification(String chatMessage, String text, Message message) {
        Uri notificationSound = Settings.System.DEFAULT_NOTIFICATION_URI;
        BaseConversation conversation = null;
        if (message != null) {
            if (message.ConversationType == 0) {
                conversation = UserInfo.database.conversationModel().getConversation(message.From);
            } else if (message.ConversationType == 1) {
                conversation = UserInfo.database.groupModel().getGroup(message.To);
            } else if (message.ConversationType == 2) {
                conversation = UserInfo.database.channelModel().getChannel(message.To);
            }
            // The mute check runs only when there is a message, so a call with a null message
            // always posts.
            if (conversation != null && conversation.isMuted()) {
                return;
            }
        }
        String fileName = null;
        if (conversation != null) {
            if (conversation.ringTonePath != null && !conversation.ringTonePath.isEmpty()) {
                // When fileName comes back null, the default channel id is kept, but the builder
                // still gets the custom sound.
                notificationSound = RingToneForUserManager.getUri(conversation.ringTonePath);
                fileName = RingToneForUserManager.getFileDisplayName(notificationSound, UserInfo.context);
            }
        }
        Ringtone ringtone = null;
        // The ringtone is only tested for null further down, as a sign that the sound Uri
        // resolved. It is never played here.
        if (notificationSound != null)
            ringtone = RingtoneManager.getRingtone(UserInfo.context, notificationSound);
        NotificationManager notificationManager = (NotificationManager) UserInfo.context.getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(UserInfo.context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // For a message, the text argument is replaced by the message's own notification text, and
        // the message JSON is passed to SplashActivity as the "message" extra.
        if (message != null) {
            intent.putExtra("message", UserInfo.gsonForMessage.toJson(message));
            text = message.getNotificationText();
        }
        // Each call takes a fresh request code, so every PendingIntent is distinct and earlier
        // notifications keep their own "message" extra instead of being overwritten through
        // FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(UserInfo.context, getID(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelId = CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A custom ringtone needs its own channel, since a channel's sound cannot change later
            if (ringtone != null) {
                if (fileName != null) {
                    channelId = CHANNEL_ID_TO_PERSON_PRIVATE.replace(":NAME", fileName);
                }
            }
            // The silent channel is created here as well, so the summary notification below has a
            // channel to post to on Android O and later.
            NotificationChannel channelPerson = MessageApplication.createChannelToPersonPrivate(ringtone, channelId, notificationSound);
            NotificationChannel channelBadge = new NotificationChannel(SILENT_CHANNEL_ID, SILENT_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channelPerson);
                notificationManager.createNotificationChannel(channelBadge);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(UserInfo.context, channelId)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(chatMessage)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        if (message != null) {
            // Only picture, video and location messages get a preview, and it comes from the first
            // media URL alone.
            if (message.MessageType == Consts.MESSAGE_TYPE_PICTURE ||
                    message.MessageType == Consts.MESSAGE_TYPE_VIDEO ||
                    message.MessageType == Consts.MESSAGE_TYPE_LOCATION) {
                if (message.MediaURLs != null && message.MediaURLs.size() > 0) {
                    try {
                        String mediaURLString = Utility.getMediaURLString(message.mv, message.MediaURLs.get(0));
                        FutureTarget<Bitmap> futureTarget = Glide.with(UserInfo.context)
                                .asBitmap()
                                .load(mediaURLString)
                                .submit();
                        // get() waits for Glide to finish loading. Any failure is printed and the
                        // notification still goes out without an image.
                        Bitmap bitmap = futureTarget.get();
                        notificationBuilder.setLargeIcon(bitmap);
                        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .bigLargeIcon(null));
                        // Releases the Glide request once the bitmap has been handed to the
                        // builder.
                        Glide.with(UserInfo.context).clear(futureTarget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The child id is taken after the PendingIntent's request code, so the counter advances at
        // least twice per call.
        int id = getID();
        String groupUniqueID = null;
        if (message != null) {
            groupUniqueID = message.getUniqueID();
            notificationBuilder.setGroup(groupUniqueID);
        }
        // Silent summary notification that bundles the messages of one conversation
        Notification groupNotification = null;
        if (groupUniqueID != null) {
            groupNotification = new NotificationCompat.Builder(UserInfo.context, SILENT_CHANNEL_ID)
                    .setContentTitle(chatMessage)
                    .setContentText("")
                    .setSmallIcon(R.drawable.notification)
                    .setGroup(groupUniqueID)
                    .setGroupSummary(true)
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                    .setSound(null)
                    .build();
        }
        Notification notification = notificationBuilder.build();
        // The final text is also stored in the notification extras under "body".
        notification.extras.putString("body", text);
        notificationManager.notify(id, notification);
        // A worked example with the counter at 0: the first message of conversation X gets request
        // code 1 and child id 2, and summary id 3 is stored for X. The next message of X gets 4
        // and 5, and its summary re-posts under 3.
        if (groupUniqueID != null && groupNotification != null) {
            int groupNotificationId;
            if (groupIDs.containsKey(groupUniqueID)) {
                groupNotificationId = groupIDs.get(groupUniqueID);
            } else {
                groupNotificationId = MessageApplication.getID();
                groupIDs.put(groupUniqueID, groupNotificationId);
            }
            notificationManager.notify(groupNotificationId, groupNotification);
        }
    }

    /**
     * incrementAndGet is atomic, so concurrent callers get different values until the int wraps
     * around.
     */
    public static int getID() {
        return idCounter.incrementAndGet();
    }

    /**
     * Callback for getToken. onSuccess runs after the token has been stored, and onError receives
     * a readable reason.
     */
    public interface TokenListener {
        void onSuccess();

        void onError(String message);
    }

    /**
     * With no network it reports an error at once and sends no request. Otherwise it posts the
     * stored JWT credentials to the "auth" endpoint using a client from
     * OkHttpHelper.getOkHttpWithSsl. On success the token is written to shared preferences and to
     * the static jwtToken before onSuccess runs.
     */
    public static void getToken(Context context, TokenListener listener) {
        if (!DeviceUtils.isNetworkAvailable(context)) {
            listener.onError("No internet connection.");
            return;
        }
        String url = Consts.SERVICE_ADDRESS + "auth";
        JSONObject jsonObject = new JSONObject();
        String username = Utility.getJWTUsername();
        String password = Utility.getJWTPassword();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonObject)
                .setPriority(Priority.HIGH)
                .setOkHttpClient(OkHttpHelper.getOkHttpWithSsl(5L))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without "token" throws here, and the listener gets the
                            // exception's message through the catch.
                            String token = response.getString("token");
                            SharedPrefUtil pref = SharedPrefUtil.getInstance(UserInfo.context);
                            pref.putString("jwtToken", token);
                            jwtToken = token;
                            listener.onSuccess();
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // The listener receives the error body of the failed request as its
                        // message.
                        listener.onError(anError.getErrorBody());
                    }
                });
    }

    /**
     * The channel id is also its visible name. A sound with notification audio attributes is
     * attached only when both the ringtone and the Uri are non-null, otherwise the channel keeps
     * the system default. NotificationChannel needs Android O, and the call in
     * generateNotification sits inside that version check.
     */
    public static NotificationChannel createChannelToPersonPrivate(Ringtone ringtone, String channelId, Uri uri) {
        NotificationChannel channelPerson = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
        if (ringtone != null && uri != null) {
            AudioAttributes att = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channelPerson.setSound(uri, att);
        }
        return channelPerson;
    }
}

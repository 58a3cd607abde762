/*
 * Collects static helpers; the ones that read UserInfo's context, database, gson or user id need
 * UserInfo set up first. Preferences live in one private file. Media and profile addresses are
 * built on Consts.SERVICE_ADDRESS, and version 2 media goes through an encrypted query. JSON
 * bodies of info and contact messages become display text or a contacts intent, and the raw body
 * is the fallback when parsing fails. Socket packets start from newPacket with Type, Task and
 * From, and go out through UserInfo.sendToSocket as JSON strings.
 */
package com.quaberix.msgframework.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.utils.SecurityUtils;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.manager.LogManager;
import com.quaberix.msgframework.socket.ResultParser;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers of the messaging framework: preferences, ids, texts and dates for the screens,
 * media URLs and uploads, the deployment's keys (from the settings resource) and the small
 * packets the screens send.
 */
public class Utility {
    private static final String TAG = "SpexMesaj";
    private static final String PREFS_NAME = "msgframework";
    /**
     * Turkish locale, so convertDateToString and getTimeAgo write Turkish day and month names.
     */
    private static final Locale LOCALE_TR = new Locale("tr", "TR");
    /**
     * Kinds are in the order mobile, home, work, other; getContactIntent pairs index k with
     * phoneTypes[k] and emailTypes[k], so those arrays must keep the same order.
     */
    private static final String[] PHONE_KEYS = {"phones_mobile", "phones_home", "phones_work", "phones_other"};
    private static final String[] EMAIL_KEYS = {"emails_mobile", "emails_home", "emails_work", "emails_other"};

    /**
     * Logcat always; with Config.logEnabled also the in-memory log and the log file.
     */
    public static void log(String text) {
        // String.valueOf turns a null text into "null", which Log.d accepts where a null message
        // would throw.
        Log.d(TAG, String.valueOf(text));
        if (Config.logEnabled) {
            MessageApplication.addLog(text);
            LogManager.addLog(text);
        }
    }

    public static boolean isValid(String text) {
        return text != null && text.trim().length() > 0;
    }

    private static SharedPreferences getPreferences() {
        // UserInfo.context must be set before any preference call, otherwise this throws
        // NullPointerException.
        return UserInfo.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        // apply writes to disk asynchronously, but a read right after already sees the value
        // through the same SharedPreferences instance.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Forgets the previous user's sync dates and star state, so the next sync starts afresh.
     */
    public static void deleteAll() {
        // Only these five keys are removed; other saved strings stay for the next user.
        getPreferences().edit()
                .remove("UpdateDate")
                .remove("MessageUpdateDate")
                .remove(Consts.KEY_UPDATE_SETTINGS_DATE)
                .remove(Consts.KEY_UPDATE_CALLS_DATE)
                .remove(Consts.KEY_STARS_SYNC)
                .apply();
    }

    public static String getRandomID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Lower-case MD5 hex of key.
     */
    public static String hashKeyForDisk(String key) {
        return SecurityUtils.textToMD5(key, 32);
    }

    public static String getFileKey() {
        return UserInfo.context.getString(R.string.settings_file_key);
    }

    public static String getMessageKey() {
        return UserInfo.context.getString(R.string.settings_message_key);
    }

    public static String getPacketKey() {
        return UserInfo.context.getString(R.string.settings_packet_key);
    }

    public static String getJWTUsername() {
        return UserInfo.context.getString(R.string.settings_jwt_username);
    }

    public static String getJWTPassword() {
        return UserInfo.context.getString(R.string.settings_jwt_password);
    }

    public static Map<String, String> getAuthHeader() {
        Map<String, String> header = new HashMap<>();
        // The token is read on each call, so a header map built earlier keeps the token of that
        // moment.
        header.put(Consts.KEY_AUTH, Consts.KEY_BEARER + MessageApplication.jwtToken);
        return header;
    }

    /**
     * mv 2 URLs are served through "gfe" with the encrypted name (as Message.getMediaURLs builds
     * them); any other url is returned as it is.
     */
    public static String getMediaURLString(int mv, String url) {
        if (mv != 2)
            return url;
        try {
            // The reversed key goes to encryptAES as its second argument.
            String keyRev = new StringBuilder(MessageApplication.fileEncryptKey).reverse().toString();
            // URL-encoding lets the encrypted text pass through the query string, while fn carries
            // the plain url as it is.
            String value = URLEncoder.encode(SecurityUtils.encryptAES(MessageApplication.fileEncryptKey, keyRev, url), "utf-8");
            return Consts.SERVICE_ADDRESS + "gfe?fn=" + url + "&s=" + value;
        } catch (Exception e) {
            // Any failure, including a null fileEncryptKey, falls back to the plain url.
            e.printStackTrace();
            return url;
        }
    }

    /**
     * A photo stored as a bare file name is served from SERVICE_ADDRESS + "files/".
     */
    public static String getProfileURLString(String photo) {
        // Null, or anything starting with "http" (https included), is returned unchanged; "a.jpg"
        // becomes SERVICE_ADDRESS + "files/a.jpg".
        if (photo == null || photo.startsWith("http"))
            return photo;
        return Consts.SERVICE_ADDRESS + "files/" + photo;
    }

    public static void showImage(Context context, ImageView imageView, int mv, String url) {
        try {
            // Errors from Glide, such as a context whose activity is already destroyed, are
            // printed and the view is left as it was.
            Glide.with(context).load(getMediaURLString(mv, url)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first frame of the video.
     */
    public static void showVideo(Context context, ImageView imageView, int mv, String url) {
        try {
            Glide.with(context).load(getMediaURLString(mv, url)).apply(RequestOptions.frameOf(0)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String convertDateToString(Date date, String pattern) {
        if (date == null)
            return null;
        // A new formatter per call avoids sharing one between threads; it uses the device's time
        // zone, unlike the UTC GsonDateFormatAdapter.sdf.
        return new SimpleDateFormat(pattern, LOCALE_TR).format(date);
    }

    /**
     * Time of day for today, "Dün" for yesterday, the day name within a week, else the date.
     */
    public static String getTimeAgo(Date date) {
        if (date == null)
            return "";
        // day starts at today's midnight and is moved back step by step, so each test compares
        // against one boundary: midnight today, midnight yesterday, then midnight six days ago.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Dates from today's midnight on, future ones included, show only HH:mm.
        if (!date.before(day.getTime()))
            return convertDateToString(date, "HH:mm");
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (!date.before(day.getTime()))
            return "Dün";
        // Five more days back lands six days before today. Example: on a Wednesday, a date last
        // Thursday at 09:00 is after that Thursday's midnight and shows the day name, while one
        // last Wednesday shows dd.MM.yyyy.
        day.add(Calendar.DAY_OF_MONTH, -5);
        if (!date.before(day.getTime()))
            return convertDateToString(date, "EEEE");
        return convertDateToString(date, "dd.MM.yyyy");
    }

    public static int dpToPx(int dp) {
        // Uses the system display density rather than the app's resources; at density 1.5, 3dp is
        // 4.5 and rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getRoleText(int role) {
        switch (role) {
            case Consts.PARTICIPANT_ROLE_OWNER:
                return "Grup Sahibi";
            case Consts.PARTICIPANT_ROLE_ADMIN:
                return "Yönetici";
            case Consts.PARTICIPANT_ROLE_DEFAULT:
                return "Üye";
            case Consts.PARTICIPANT_ROLE_DELETED:
                return "Çıkarıldı";
            case Consts.PARTICIPANT_ROLE_SUBSCRIBER:
                return "Abone";
            default:
                // Unknown roles give an empty label.
                return "";
        }
    }

    /**
     * Body of an info message (type 7): {"Type": Consts.INFO_TYPE_*, "UserID": who did it,
     * "Participants": [whom it concerns]}. A body of another shape is shown as it is.
     */
    public static String getInfoMessageText(String body) {
        try {
            // A body that is not JSON, or one missing UserID or Type, throws, and the catch
            // returns the body unchanged.
            JSONObject info = new JSONObject(body);
            String actor = getVisibleName(info.getString("UserID"));
            StringBuilder participants = new StringBuilder();
            JSONArray ids = info.optJSONArray("Participants");
            // Participants is optional, and names are joined with ", ". All ids are resolved
            // before the type is checked, so the lookups also run for types that do not show them.
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (participants.length() > 0)
                    participants.append(", ");
                participants.append(getVisibleName(ids.getString(i)));
            }
            switch (info.getInt("Type")) {
                case Consts.INFO_TYPE_CREATE_GROUP:
                    return actor + " grubu oluşturdu";
                case Consts.INFO_TYPE_ADD_PARTICIPANT:
                    // Example: UserID u1 and Participants [u2, u3], none stored as contacts, give
                    // "u1, u2, u3 kişisini gruba ekledi".
                    return actor + ", " + participants + " kişisini gruba ekledi";
                case Consts.INFO_TYPE_REMOVE_PARTICIPANT:
                    return actor + ", " + participants + " kişisini gruptan çıkardı";
                case Consts.INFO_TYPE_LEAVE_GROUP:
                    return actor + " gruptan ayrıldı";
                default:
                    return body;
            }
        } catch (Exception e) {
            return body;
        }
    }

    private static String getVisibleName(String userID) {
        String name = UserInfo.database.contactModel().getContactVisibleName(userID);
        // A null or blank stored name falls back to the raw user id.
        return isValid(name) ? name : userID;
    }

    /**
     * Text of a contact message (type 6): the name, then its phone numbers and e-mails, one per
     * line.
     */
    public static String getContactInfo(String body) {
        try {
            JSONObject contact = new JSONObject(body);
            // Example: {"display_name":"X","phones_mobile":["1"],"emails_work":["a@b"]} gives
            // "X\n1\na@b": all phone kinds in key order, then all e-mail kinds.
            StringBuilder text = new StringBuilder(getContactName(contact));
            for (String key : PHONE_KEYS)
                appendLines(text, contact.optJSONArray(key));
            for (String key : EMAIL_KEYS)
                appendLines(text, contact.optJSONArray(key));
            return text.toString();
        } catch (Exception e) {
            // A body that is not JSON is shown as it is.
            return body;
        }
    }

    /**
     * An intent that opens the "new contact" screen filled in with the contact message's name,
     * first three phone numbers and first three e-mails.
     */
    public static Intent getContactIntent(String body) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        // If the body does not parse, the intent still opens an empty new-contact form.
        try {
            JSONObject contact = new JSONObject(body);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, getContactName(contact));
            String[] phoneExtras = {ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE};
            String[] phoneTypeExtras = {ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE};
            int[] phoneTypes = {ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER};
            putExtras(intent, contact, PHONE_KEYS, phoneTypes, phoneExtras, phoneTypeExtras);
            String[] emailExtras = {ContactsContract.Intents.Insert.EMAIL, ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL};
            String[] emailTypeExtras = {ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE};
            int[] emailTypes = {ContactsContract.CommonDataKinds.Email.TYPE_MOBILE, ContactsContract.CommonDataKinds.Email.TYPE_HOME, ContactsContract.CommonDataKinds.Email.TYPE_WORK, ContactsContract.CommonDataKinds.Email.TYPE_OTHER};
            putExtras(intent, contact, EMAIL_KEYS, emailTypes, emailExtras, emailTypeExtras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    private static String getContactName(JSONObject contact) {
        // isNull is true both for an absent key and for a JSON null, so either one falls through
        // to the name parts.
        if (!contact.isNull("display_name"))
            return contact.optString("display_name");
        StringBuilder name = new StringBuilder();
        // Present parts are joined by single spaces; if none is present, the name is empty.
        for (String key : new String[]{"given_name", "middle_name", "family_name"}) {
            if (!contact.isNull(key))
                name.append(name.length() > 0 ? " " : "").append(contact.optString(key));
        }
        return name.toString();
    }

    private static void appendLines(StringBuilder text, JSONArray values) {
        // Each value starts with its own newline, so the name stays on the first line and nothing
        // trails the last value; a missing array adds nothing.
        for (int i = 0; values != null && i < values.length(); i++)
            text.append("\n").append(values.optString(i));
    }

    private static void putExtras(Intent intent, JSONObject contact, String[] keys, int[] types, String[] extras, String[] typeExtras) {
        // n counts the slots used across all kinds, so slots fill in key order. Example: two
        // mobile and two home numbers put the mobiles in PHONE and SECONDARY_PHONE and the first
        // home number in TERTIARY_PHONE, and the second home number is dropped.
        int n = 0;
        for (int k = 0; k < keys.length; k++) {
            JSONArray values = contact.optJSONArray(keys[k]);
            for (int i = 0; values != null && i < values.length() && n < extras.length; i++, n++) {
                intent.putExtra(extras[n], values.optString(i));
                intent.putExtra(typeExtras[n], types[k]);
            }
        }
    }

    public interface UploadFileListener {
        /**
         * url is the stored file's URL on success; otherwise it is the server's error text or the
         * error body.
         */
        void onResponse(boolean success, String url);
    }

    /**
     * Multipart POST of the file (part "file") to SERVICE_ADDRESS + "upload". The server answers
     * {"Success": true, "URL": ...}; on failure the listener gets false and the error text.
     */
    public static void uploadFile(final UploadFileListener listener, File file) {
        AndroidNetworking.upload(Consts.SERVICE_ADDRESS + "upload")
                .addMultipartFile("file", file)
                .addHeaders(getAuthHeader())
                .setPriority(Priority.HIGH)
                .setOkHttpClient(OkHttpHelper.getOkHttpWithSsl())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without Success counts as a failure; optString gives "" when
                        // the chosen field is missing.
                        boolean success = response.optBoolean("Success");
                        // listener is called without a null check, so callers must pass one.
                        listener.onResponse(success, response.optString(success ? "URL" : "Error"));
                    }

                    @Override
                    public void onError(ANError anError) {
                        log("upload failed: " + anError.getErrorDetail());
                        listener.onResponse(false, anError.getErrorBody());
                    }
                });
    }

    /**
     * Raises my status row of a received message (2 delivered, 3 seen) and tells the server
     * ("ums").
     */
    public static void updateMessageStatus(Message message, int status) {
        MessageStatus messageStatus = message.getOneToOneMessageStatus(status);
        Date now = new Date();
        // The local row is only ever raised: a report of 2 for a message already at 3 leaves the
        // row unchanged. The packet below is sent either way.
        if (messageStatus.Status < status) {
            messageStatus.Status = status;
            if (status == Consts.MESSAGE_STATUS_SEEN)
                messageStatus.SeenDate = now;
            else
                messageStatus.DeliverDate = now;
            UserInfo.database.messageStatusModel().insertMessageStatus(messageStatus);
        }
        JsonObject packet = newPacket(Consts.VALUE_TYPE_SET, Consts.VALUE_TASK_UPDATE_MESSAGE_STATUS);
        packet.addProperty("To", message.From);
        packet.addProperty("MessageID", message.MessageID);
        packet.addProperty("UserID", UserInfo.myUserID);
        packet.addProperty("Status", status);
        packet.addProperty("UniqueID", message.getUniqueID());
        packet.addProperty("ConversationType", message.ConversationType);
        // The date is written in GsonDateFormatAdapter's UTC wire format.
        packet.addProperty(status == Consts.MESSAGE_STATUS_SEEN ? "SeenDate" : "DeliverDate", GsonDateFormatAdapter.sdf.format(now));
        UserInfo.sendToSocket(packet.toString());
    }

    public static void updateConversation(List<ResultParser.MessageStatusInfo> messageStatusInfos) {
        JsonObject packet = newPacket(Consts.VALUE_TYPE_SET, Consts.VALUE_TASK_UPDATE_CONVERSATION);
        // UserInfo.gson serializes the status entries into the "Conversations" array.
        packet.add("Conversations", UserInfo.gson.toJsonTree(messageStatusInfos));
        UserInfo.sendToSocket(packet.toString());
    }

    /**
     * task is "start_typing" or "stop_typing"; to is the contact or the group.
     */
    public static void sendWritingInfo(String to, String task, boolean isGroup) {
        JsonObject packet = newPacket(Consts.VALUE_TYPE_SET, task);
        packet.addProperty("To", to);
        packet.addProperty("isGroup", isGroup);
        UserInfo.sendToSocket(packet.toString());
    }

    /**
     * Marks the messages deleted locally (11 for me, 12 for everyone) and sends the ids.
     */
    public static void deleteMessages(List<Message> messages, int deleteStatus, int conversationType, String to) {
        JsonArray ids = new JsonArray();
        // Each message is marked locally before anything is sent, and the ids keep the list's
        // order; an empty list still sends a packet with an empty MessageIDs array.
        for (Message message : messages) {
            UserInfo.database.messageModel().deleteMessage(message.MessageID, deleteStatus);
            ids.add(message.MessageID);
        }
        JsonObject packet = newPacket(Consts.VALUE_TYPE_SET, Consts.VALUE_TASK_DELETE_MESSAGES);
        packet.addProperty("To", to);
        packet.addProperty("ConversationType", conversationType);
        packet.addProperty("DeleteStatus", deleteStatus);
        packet.add("MessageIDs", ids);
        UserInfo.sendToSocket(packet.toString());
    }

    /**
     * Asks how many subscribers received and saw a channel message; ResultParser hands the answer
     * to MessageInfoActivity.
     */
    public static void getChannelMessageReport(Message message) {
        JsonObject packet = newPacket(Consts.VALUE_TYPE_GET, Consts.VALUE_TASK_GET_CHANNEL_MESSAGE_REPORT);
        packet.addProperty("MessageID", message.MessageID);
        // The channel id is taken from the message's To.
        packet.addProperty("ChannelID", message.To);
        UserInfo.sendToSocket(packet.toString());
    }

    private static JsonObject newPacket(String type, String task) {
        JsonObject packet = new JsonObject();
        packet.addProperty("Type", type);
        packet.addProperty("Task", task);
        // From is read from UserInfo.myUserID at call time; Gson stores a null id as JSON null.
        packet.addProperty("From", UserInfo.myUserID);
        return packet;
    }
}

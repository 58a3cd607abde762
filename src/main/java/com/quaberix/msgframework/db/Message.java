/*
 * Models one chat message as a Gson-mapped record and derives display data from it. The field
 * constructor stamps a random ID, the current user as sender, the current time and the configured
 * message version, while the copy constructor reuses content under a new ID. Delivery state is a
 * separate MessageStatus row. It is loaded or created through the database's status model and
 * cached on the instance, and its Status value picks a status icon.
 */
package com.quaberix.msgframework.db;

import com.google.gson.annotations.Expose;
import com.quaberix.baselibrary.utils.SecurityUtils;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.main.call.CallAdapter;
import com.quaberix.msgframework.utils.BaseResponse;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Message extends BaseResponse implements Comparable<Message> {
    @Expose
    public String MessageID;
    @Expose
    public String From;
    @Expose
    public String To;
    @Expose
    public Date CreateDate;
    @Expose
    public Date UpdateDate;
    @Expose
    public String Body;
    @Expose
    public List<String> MediaURLs;
    @Expose
    public int MessageType;
    @Expose
    public String ConversationID;
    @Expose
    public int DeleteStatus;
    @Expose
    public int ConversationType;
    @Expose
    public String ReplyMessage;
    @Expose
    public String Type = "message";
    @Expose
    public Boolean isForwarded;
    @Expose
    public int mv;

    /**
     * Skipped by Gson. The no-arg constructor sets it true and the field constructor sets it
     * false, and when true a waiting status shows the sent icon.
     */
    @Expose(serialize = false, deserialize = false)
    public boolean isSync;

    /**
     * Cached status row, null until first read; a refresh that finds no stored row resets it to
     * null.
     */
    @Expose(serialize = false, deserialize = false)
    private MessageStatus messageStatus;

    /**
     * Indexed directly by status value, so the order of these drawables must follow the status
     * numbers.
     */
    @Expose(serialize = false, deserialize = false)
    private int[] resources = new int[]{R.drawable.ic_message_status_waiting, R.drawable.ic_message_status_sent, R.drawable.ic_message_status_delivered, R.drawable.ic_message_status_seen};

    public Message() {
        isSync = true;
    }

    public Message(String to, int messageType, String body, String conversationID, int conversationType) {
        this.MessageID = Utility.getRandomID();
        From = UserInfo.myContact.UserID;
        To = to;
        MessageType = messageType;
        Body = body;
        UpdateDate = CreateDate = new Date();
        ConversationID = conversationID;
        ConversationType = conversationType;
        DeleteStatus = Consts.MESSAGE_STATUS_DELETED_DEFAULT;
        isSync = false;
        isForwarded = false;
        mv = Config.messageVersion;
    }

    /**
     * Copies content under a fresh ID and new dates. ConversationType, ReplyMessage and isSync
     * keep their defaults (0, null, false), and MediaURLs is the same list object, so adding media
     * to either message changes both.
     */
    public Message(Message message) {
        this.MessageID = Utility.getRandomID();
        this.From = message.From;
        this.To = message.To;
        this.MessageType = message.MessageType;
        this.Body = message.Body;
        this.ConversationID = message.ConversationID;
        this.MediaURLs = message.MediaURLs;
        DeleteStatus = Consts.MESSAGE_STATUS_DELETED_DEFAULT;
        UpdateDate = CreateDate = new Date();
        isForwarded = message.isForwarded;
        mv = message.mv;
    }

    public void addMediaURL(String url) {
        if (MediaURLs == null)
            MediaURLs = new ArrayList<>();

        MediaURLs.add(url);
    }

    public boolean isStar() {
        return UserInfo.database.starModel().isStar(MessageID) > 0;
    }

    /**
     * Returns the cached row, else loads it, else inserts a new one with the given status. Once a
     * row is cached, later calls ignore the status argument.
     */
    public MessageStatus getOneToOneMessageStatus(int status) {
        if (messageStatus == null)
            refreshOneToOneMessageStatus();

        if (messageStatus == null)
            messageStatus = createOneToOneMessageStatus(status);

        return messageStatus;
    }

    private MessageStatus createOneToOneMessageStatus(int status) {
        final Date date = new Date();
        MessageStatus messageStatusNew = new MessageStatus(MessageID, getID(), status, date, date, getUniqueID());
        UserInfo.database.messageStatusModel().insertMessageStatus(messageStatusNew);
        return messageStatusNew;
    }

    /**
     * User side of the status key: the current user when ConversationType is above 0, otherwise
     * To.
     */
    private String getID() {
        return ConversationType > 0 ? UserInfo.myUserID : To;
    }

    public void refreshOneToOneMessageStatus() {
        messageStatus = UserInfo.database.messageStatusModel().getMessageStatus(MessageID, getID());
    }

    public int getOneToOneMessageStatusID(int status) {
        return getOneToOneMessageStatus(status).Status;
    }

    /**
     * With no stored row, a waiting row is created, and a synced message then gets resources[1]. A
     * stored status of 2 returns resources[2], and values below 0 or above 3 give the unknown
     * icon.
     */
    public int getMessageStatusResource() {
        int messageStatus = getOneToOneMessageStatusID(Consts.MESSAGE_STATUS_WAITING);
        if (messageStatus == Consts.MESSAGE_STATUS_WAITING && isSync)
            return resources[1];

        if (messageStatus >= 0 && messageStatus < resources.length)
            return resources[messageStatus];

        return R.drawable.ic_message_status_unknown;
    }

    public int getChannelMessageStatusResource() {
        if (isSync)
            return resources[1];
        return R.drawable.ic_message_status_waiting;
    }

    public String getUniqueID() {
        return ConversationType > 0 ? To : ConversationID;
    }

    public boolean fromMe() {
        return From.contentEquals(UserInfo.myUserID);
    }

    /**
     * Deletion checks run first, so a deleted message never shows a type label. Picture and video
     * labels add the body only when it is non-empty, and unmatched types return Body as is.
     */
    public String getNotificationText() {
        final boolean fromMe = fromMe();
        if (fromMe && (DeleteStatus == Consts.MESSAGE_STATUS_DELETED_ME || DeleteStatus == Consts.MESSAGE_STATUS_DELETED_EVERYONE))
            return "Bu mesajı sildiniz.";

        if (!fromMe && DeleteStatus == Consts.MESSAGE_STATUS_DELETED_EVERYONE)
            return "Bu mesaj silindi.";

        if (MessageType == Consts.MESSAGE_TYPE_LOCATION)
            return "Konum";

        if (MessageType == Consts.MESSAGE_TYPE_CONTACT)
            return "Kişi";

        if (MessageType == Consts.MESSAGE_TYPE_PICTURE)
            return "Fotoğraf" + (Body.length() > 0 ? ": " + Body : "");

        if (MessageType == Consts.MESSAGE_TYPE_VIDEO)
            return "Video" + (Body.length() > 0 ? ": " + Body : "");

        if (MessageType == Consts.MESSAGE_TYPE_AUDIO)
            return "Ses Kaydı";

        if (MessageType == Consts.MESSAGE_TYPE_INFO)
            return Utility.getInfoMessageText(Body);

        if (MessageType == Consts.MESSAGE_TYPE_UNANSWERED_CALL)
            return getCallText();

        return Body;
    }

    /**
     * Body must be JSON with a type field. If parsing fails, the exception is printed, type stays
     * empty and the text is still built.
     */
    public String getCallText() {
        String iOAction = From.contentEquals(UserInfo.myUserID) ? CallAdapter.VALUE_OUTGOING : CallAdapter.VALUE_INCOMING;
        String type = "";
        try {
            final JSONObject jsonObject = new JSONObject(Body);
            final String mediaType = jsonObject.getString("type");
            type = mediaType.contentEquals("video") ? CallAdapter.VALUE_TEXT_VIDEO : CallAdapter.VALUE_TEXT_AUDIO;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iOAction + " Cevapsız " + type + " Arama";
    }

    /**
     * Orders by CreateDate ascending, so sorting puts the oldest message first.
     */
    @Override
    public int compareTo(Message o) {
        return this.CreateDate.compareTo(o.CreateDate);
    }

    /**
     * Version 1 or lower returns the stored names. Version 2 maps each name to a service URL
     * carrying the name and a URL-encoded AES value made from it with fileEncryptKey and that key
     * reversed. Any other version, or any exception such as a null list, returns MediaURLs
     * unchanged.
     */
    public List<String> getMediaURLs() {
        try {
            if (mv <= 1)
                return MediaURLs;

            if (mv == 2) {
                List<String> encMediaURLs = new ArrayList<>();

                for (String url : MediaURLs) {
                    final String keyRevSt = new StringBuilder(MessageApplication.fileEncryptKey).reverse().toString();
                    final String value = URLEncoder.encode(SecurityUtils.encryptAES(MessageApplication.fileEncryptKey, keyRevSt, url), "utf-8");
                    encMediaURLs.add(Consts.SERVICE_ADDRESS + "gfe?fn=" + url + "&s=" + value);
                }
                return encMediaURLs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediaURLs;
    }
}

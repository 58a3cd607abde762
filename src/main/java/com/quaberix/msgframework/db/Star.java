/*
 * Represents a starred message as a flat record whose @Expose fields Gson can write as JSON and
 * whose fields StarDao_Impl stores as one row of the Star table. It is built from a Message by
 * copying fields one by one, and getMessage turns it back into one. getUniqueID picks the lookup
 * key: ConversationID for getStarsInConversation, To for getStarsInGroup.
 */
package com.quaberix.msgframework.db;

import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.utils.BaseResponse;

import java.util.Date;
import java.util.List;

public class Star extends BaseResponse {
    @Expose
    public String MessageID;
    @Expose
    public String From;
    @Expose
    public String To;
    @Expose
    public int MessageType;

    @Expose
    public String Body;

    @Expose
    public String ReplyMessage;

    /**
     * Not a database column, so any star read back from the table holds this default.
     */
    @Expose
    public String Type = "message";
    @Expose
    public String ConversationID;

    /**
     * URLs of the media objects attached to the message
     */
    @Expose
    public List<String> MediaURLs;

    @Expose
    public int DeleteStatus;

    @Expose
    public Date CreateDate;
    @Expose
    public Date UpdateDate;

    /**
     * The flag to check the message has already forwarded or created by user
     */
    @Expose
    public Boolean isForwarded;

    /**
     * Specific conversation type; 0 is a one-to-one conversation
     */
    @Expose
    public int ConversationType;

    @Expose(deserialize = false, serialize = false)
    public boolean isSync;

    @Expose
    public int mv;

    public Star() {
    }

    public Star(Message m) {
        MessageID = m.MessageID;
        From = m.From;
        To = m.To;
        MessageType = m.MessageType;
        Body = m.Body;
        CreateDate = m.CreateDate;
        UpdateDate = m.UpdateDate;
        ConversationID = m.ConversationID;
        DeleteStatus = m.DeleteStatus;
        isForwarded = m.isForwarded;
        mv = m.mv;
        MediaURLs = m.MediaURLs;
        isSync = m.isSync;
        ConversationType = m.ConversationType;
    }

    public Message getMessage() {
        Message m = new Message();
        m.MessageID = MessageID;
        m.From = From;
        m.To = To;
        m.MessageType = MessageType;
        m.Body = Body;
        m.CreateDate = CreateDate;
        m.UpdateDate = UpdateDate;
        m.ConversationID = ConversationID;
        m.DeleteStatus = DeleteStatus;
        m.isForwarded = isForwarded;
        m.mv = mv;
        m.MediaURLs = MediaURLs;
        // The rebuilt Message is always marked synced, whatever this star's own isSync holds;
        // MediaURLs is the same list object, not a copy.
        m.isSync = true;
        m.ConversationType = ConversationType;
        return m;
    }

    // Non one-to-one conversations are identified by the recipient
    public String getUniqueID() {
        // For example, type 0 returns ConversationID, while type 1 returns To.
        return ConversationType > 0 ? To : ConversationID;
    }
}

/*
 * Shared state and behaviour for the three chat kinds, Conversation, Group and Channel, which
 * differ in the ID field they carry. Each operation checks the runtime subclass, casts to read
 * that ID and calls the matching DAO through UserInfo.database, which keeps the in-memory fields
 * and the stored row in step. compareTo gives the chat-list order. deleteConversation builds on
 * clearMessages and then setDeleted.
 */
package com.quaberix.msgframework.db;

import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.utils.BaseResponse;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.Date;
import java.util.List;

public class BaseConversation extends BaseResponse implements Comparable<BaseConversation> {
    /**
     * Annotated so Gson skips it in both directions when only exposed fields are handled; the same
     * applies to the fields below.
     */
    @Expose(serialize = false, deserialize = false)
    public Message lastMessage;
    @Expose(serialize = false, deserialize = false)
    public Date clearDate;
    @Expose(serialize = false, deserialize = false)
    public boolean isDeleted;
    @Expose(serialize = false, deserialize = false)
    public boolean isPinned;
    @Expose(serialize = false, deserialize = false)
    public String ringTonePath;
    @Expose(serialize = false, deserialize = false)
    public Date mutedUntil;
    @Expose(serialize = false, deserialize = false)
    public boolean isMuted;
    @Expose(serialize = false, deserialize = false)
    public Date pinDate;

    /**
     * Sorts newest first. A pinned chat comes before an unpinned one, and two pinned chats sort by
     * pinDate descending, so one pinned today comes before one pinned yesterday. If neither is
     * pinned, the later lastMessage.CreateDate comes first. A chat with a last message comes
     * before one without, and two without compare equal.
     */
    @Override
    public int compareTo(BaseConversation obj) {
        if (isPinned || obj.isPinned)
            if (isPinned && obj.isPinned)
                return obj.pinDate.compareTo(pinDate);
            else if (isPinned && !obj.isPinned)
                return -1;
            else if (!isPinned && obj.isPinned)
                return 1;

        if (lastMessage != null && obj.lastMessage != null)
            return obj.lastMessage.CreateDate.compareTo(lastMessage.CreateDate);
        else if (lastMessage != null)
            return -1;

        else if (obj.lastMessage != null)
            return 1;

        return 0;
    }

    public boolean isConversation() {
        return (this instanceof Conversation);
    }

    public boolean isGroup() {
        return (this instanceof Group);
    }

    public boolean isChannel() {
        return (this instanceof Channel);
    }

    /**
     * Deletes this chat's stored messages through a DAO call that takes d. When d is non-null it
     * is also saved as clearDate, both in memory and in the row. Channels use the group delete,
     * keyed by ChannelID.
     */
    public void clearMessages(Date d) {
        if (isConversation()) {
            String ConversationID = ((Conversation) this).ConversationID;
            UserInfo.database.messageModel().deleteMessagesInConversation(ConversationID, d);
            if (d != null) {
                clearDate = d;
                UserInfo.database.conversationModel().setClearDate(clearDate, ConversationID);
            }
        } else if (isGroup()) {
            String GroupID = ((Group) this).GroupID;
            UserInfo.database.messageModel().deleteMessagesInGroup(GroupID, d);
            if (d != null) {
                clearDate = d;
                UserInfo.database.groupModel().setClearDate(clearDate, GroupID);
            }
        } else if (isChannel()) {
            String ChannelID = ((Channel) this).ChannelID;
            UserInfo.database.messageModel().deleteMessagesInGroup(ChannelID, d);
            if (d != null) {
                clearDate = d;
                UserInfo.database.channelModel().setClearDate(clearDate, ChannelID);
            }
        }

    }

    /**
     * Returns the ID of whichever subclass this is, or null for a plain BaseConversation.
     */
    public String getUniqueID() {
        if (isConversation()) {
            return ((Conversation) this).ConversationID;
        } else if (isGroup()) {
            return ((Group) this).GroupID;
        } else if (isChannel()) {
            return ((Channel) this).ChannelID;
        }
        return null;
    }

    /**
     * Clears messages first, then fetches messages using the current time and 1. If that list is
     * null or empty, the chat is marked deleted; otherwise isDeleted stays as it was.
     */
    public void deleteConversation(Date d) {

        clearMessages(d);
        if (isConversation()) {
            String ConversationID = ((Conversation) this).ConversationID;
            List<Message> messages = UserInfo.database.messageModel().getMessagesInConversation(ConversationID, new Date(), 1);
            if (messages == null || messages.size() == 0)
                this.setDeleted(true);
        } else if (isGroup()) {
            String GroupID = ((Group) this).GroupID;
            List<Message> messages = UserInfo.database.messageModel().getMessagesInGroupChat(GroupID, new Date(), 1);
            if (messages == null || messages.size() == 0)
                this.setDeleted(true);
        } else if (isChannel()) {
            String ChannelID = ((Channel) this).ChannelID;
            List<Message> messages = UserInfo.database.messageModel().getMessagesInGroupChat(ChannelID, new Date(), 1);
            if (messages == null || messages.size() == 0)
                this.setDeleted(true);
        }
    }

    /**
     * Sets the field first, then the isDeleted column of the matching table. A plain
     * BaseConversation only changes the field.
     */
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
        if (isConversation()) {
            String ConversationID = ((Conversation) this).ConversationID;
            UserInfo.database.conversationModel().setDeleted(isDeleted, ConversationID);
        } else if (isGroup()) {
            String GroupID = ((Group) this).GroupID;
            UserInfo.database.groupModel().setDeleted(isDeleted, GroupID);
        } else if (isChannel()) {
            String ChannelID = ((Channel) this).ChannelID;
            UserInfo.database.channelModel().setDeleted(isDeleted, ChannelID);
        }
    }

    /**
     * True only while isMuted is set and mutedUntil is still in the future. A mute that ended an
     * hour ago reads as not muted, even though isMuted stays true.
     */
    public boolean isMuted() {
        if (isMuted && (mutedUntil.compareTo(new Date()) > 0))
            return true;
        else
            return false;
    }
}

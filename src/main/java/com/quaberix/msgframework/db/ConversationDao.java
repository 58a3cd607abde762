/*
 * Declares data access for conversations: bulk and single insert, lookups by contact ID or
 * conversation ID, LiveData views of all conversations or one with its info, and queries for
 * muted, pinned and ringtone-bearing ones. Each setter for pin date, mute date, deleted flag,
 * ringtone and clear date takes the new value first and the conversation ID second. Writing
 * indicators are exposed as LiveData per contact and per group and are set through ContactWriting
 * and GroupContactWriting values.
 */
package com.quaberix.msgframework.db;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface ConversationDao {
    LiveData<List<Conversation>> getAllConversations();

    public void insertConversation(ArrayList<Conversation> conversation);

    public void insertConversation(Conversation conversation);

    public LiveData<Conversation> getConversationWithInfo(String contactID);

    public Conversation getConversationWithID(String conversationID);

    public Conversation getConversation(String contactID);

    public void clearPins();

    public void clearMuteds();

    public void setPinned(Date pinDate, String conversationID);

    public void setMuted(Date muteDate, String conversationID);

    public void setDeleted(boolean isDeleted, String conversationID);

    public void setRingtone(String ringtone, String conversationID);

    public void setClearDate(Date clearDate, String ConversationID);

    public void updateMutedConversations(Date now);

    public List<Conversation> getMutedConversations();

    public List<Conversation> getPinnedConversations();

    public List<Conversation> getNotNullRingToneConversations();

    public boolean isPinned(String contactID);

    void deleteAll();

    public LiveData<Boolean> getConversationWriting(String contactID);

    public LiveData<GroupContactWriting> getGroupConversationWriting(String groupID);

    public void initGroupConversationWriting();

    public void setGroupWriting(GroupContactWriting groupContactWriting);

    public void setConversationWriting(ContactWriting contactWriting);

    public void initConversationWriting();
}

/*
 * Declares data access for stored Message rows: lookups by ID, inserts, updates, deletes, and
 * paged reads that come in pairs for one-to-one conversations and group chats. Each paged read
 * takes a conversation ID, a deleteMessageInterval date and a row limit, and some also take a
 * last-seen date. The sync setters and getUnsyncMessages act on the same sync state.
 */
package com.quaberix.msgframework.db;

import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

public interface MessageDao {
    List<Message> getAll();

    Message getMessageById(String ID);

    /**
     * Returns LiveData, so observers are given later values of the row rather than a single read.
     */
    LiveData<Message> getLiveMessageById(String ID);

    void insertMessage(Message message);

    void insertMessage(List<Message> messageList);

    void updateMessage(Message message);

    void deleteMessage(Message message);

    void deleteMessage(String ID, int messageType);

    void deleteAll();

    void deleteMessagesInConversation(String conversationID, Date deleteMessageInterval);

    void deleteMessagesInGroup(String conversationID, Date deleteMessageInterval);

    List<Message> getMessagesInConversation(String conversationID, Date deleteMessageInterval, int limit);

    List<Message> getMessagesInGroupChat(String conversationID, Date deleteMessageInterval, int limit);

    List<Message> getMessagesInConversation(String conversationID, Date deleteMessageInterval, Date lastSeenDate, int limit);

    List<Message> getMessagesInGroupChat(String conversationID, Date deleteMessageInterval, Date lastSeenDate, int limit);

    List<Message> getMessagesInConversationAfter(String conversationID, Date deleteMessageInterval, int limit);

    List<Message> getMessagesInGroupChatAfter(String conversationID, Date deleteMessageInterval, int limit);

    Message getLastMessageInConversation(String conversationID, Date deleteMessageInterval);

    Message getLastMessageInGroup(String conversationID, Date deleteMessageInterval);

    Message getFirstUnreadMessageInConversation(String conversationID, String myID);

    Message getFirstUnreadMessageInGroup(String conversationID, String myID);

    Message getFirstUnstarMessageInConversation(String conversationID, Date deleteMessageInterval);

    Message getFirstUnstarMessageInGroup(String conversationID, Date deleteMessageInterval);

    List<Message> searchMessages(String searchFor);

    /**
     * These setters take only an ID and return nothing, so callers learn neither of failure nor of
     * how many rows matched.
     */
    void setConversationSync(String ID);

    void setMessageSync(String ID);

    void setMessageSyncInConversation(String ID);

    List<Message> getUnsyncMessages();
}

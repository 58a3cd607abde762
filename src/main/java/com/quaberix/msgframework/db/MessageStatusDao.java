/*
 * Declares storage access for MessageStatus rows. It offers lookup by message and user or by
 * message alone, an unread count per unique ID and user, inserts, and status updates that also
 * take a date.
 */
package com.quaberix.msgframework.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface MessageStatusDao {
    List<MessageStatus> getAll();

    MessageStatus getMessageStatus(String MessageID, String UserID);

    List<MessageStatus> getMessageStatus(String MessageID);

    Integer getUnreadMessagesCount(String unique_id, String my_id);

    void insertMessageStatus(MessageStatus messageStatus);

    void insertMessageStatus(ArrayList<MessageStatus> messageStatusArray);

    void setMessageSeen(String ID);

    List<String> userGetMessageStatus(String MessageID, String MyID, int Status);

    void userSetMessageStatusDelivered(String MessageID, String UserID, int Status, Date date);

    void userSetMessageStatusSeen(String MessageID, String UserID, int Status, Date date);

    void deleteAll();
}

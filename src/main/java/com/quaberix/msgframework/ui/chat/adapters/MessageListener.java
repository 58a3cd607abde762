/*
 * Callbacks the message holders use to reach the chat screen: reply navigation, menu actions,
 * paging, audio playback control, and access to the adapter and activity.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.ui.chat.ChatActivity;

import java.util.Date;

public interface MessageListener {
    void goToReplyMessage(String messageID);

    void onReply(Message message);

    void onForward(Message message);

    void onCall(Message message, boolean videoCall);

    void onLoadMore(Date fromDate);

    String getLastMessageID();

    void onLoadNext();

    void onInfo(Message message);

    void startMp(String musicUrl, String mediaID, AudioMessageHolder audioHolder);

    void resumeMp(int seek);

    void pauseMp();

    RecyclerView.Adapter getAdapter();

    /**
     * True when the rows are shown in the starred-messages list, which changes the menu and makes
     * unstar go through onRemoveStar.
     */
    boolean isStarMenu();

    void onRemoveStar(Message message);

    ChatActivity getChatActivity();
}

/*
 * Binds a received chat row. It can run the base binding, then shows or hides the sender's name
 * and marks the incoming message as seen. Each sender's name colour is kept in the static
 * ChatAdapter.colors map, so all holders share it and a sender keeps the same colour across rows.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.ui.chat.ChatAdapter;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

public class ReceivedMessageHolder extends BaseMessageHolder {

    TextView tvVisibleName;

    public ReceivedMessageHolder(View itemView, MessageListener listener, Context context) {
        super(itemView, listener, context);

        tvVisibleName = (TextView) itemView.findViewById(R.id.tv_visible_name);
    }

    /**
     * Shortcut that always runs the base binding first.
     */
    public void bind(boolean showName) {
        bind(showName, true);
    }

    /**
     * Passing bindBase false skips super.bind(), so the base fields must already have been bound
     * for this message.
     */
    public void bind(boolean showName, boolean bindBase) {
        if (bindBase){
            super.bind();
        }

        if (showName) {
            tvVisibleName.setVisibility(View.VISIBLE);

            String contactId = message.From;
            tvVisibleName.setText(UserInfo.database.contactModel().getContactVisibleName(contactId));

            // Assign each sender a color from the palette on first appearance
            Integer color = ChatAdapter.colors.get(contactId);
            if (color == null) {
                // The colour is picked by how many senders are already mapped. For example, with a
                // palette of 5 and 5 senders stored, the next sender gets 5 % 5 = 0 and reuses the
                // first colour.
                color = Consts.colorList.get(ChatAdapter.colors.size() % Consts.colorList.size());
                ChatAdapter.colors.put(contactId, color);
            }
            tvVisibleName.setTextColor(color.intValue());

        } else {
            tvVisibleName.setVisibility(View.GONE);
        }

        MessageStatus messageStatusObject = message.getOneToOneMessageStatus(Consts.MESSAGE_STATUS_WAITING);
        if (!message.fromMe()) {

            // Mark incoming message as seen
            if (messageStatusObject.Status < Consts.MESSAGE_STATUS_SEEN) {
                // The check above limits the status write to messages still below seen, so binding
                // the same row again does not update it again.
                Utility.updateMessageStatus(message, Consts.MESSAGE_STATUS_SEEN);
            }
        }
    }
}

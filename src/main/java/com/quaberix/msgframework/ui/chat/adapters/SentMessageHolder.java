/*
 * Binds an outgoing chat row and sets its status icon by conversation type. Type 0 uses the
 * message's own status resource and type 2 uses the channel status resource. Type 1 posts a
 * runnable to the main handler, which reads every per-recipient status from the database and
 * combines them into one icon. The runnable reads the holder's message field when it runs rather
 * than when it is posted, so it reflects whatever message the holder holds by then.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.List;

public class SentMessageHolder extends BaseMessageHolder {

    ImageView ivMessageStatus;

    public SentMessageHolder(View itemView, MessageListener listener, Context context) {
        super(itemView, listener, context);

        ivMessageStatus = (ImageView) itemView.findViewById(R.id.iv_message_status);
    }

    @Override
    public void bind() {
        super.bind();

        if (message.ConversationType == 0) {
            ivMessageStatus.setImageResource(message.getMessageStatusResource());

        } else if (message.ConversationType == 1) {
            // The group status is computed later on the main handler instead of inside bind.
            MessageApplication.mainHandler.post(updateRunnable);

        } else if (message.ConversationType == 2) {
            ivMessageStatus.setImageResource(message.getChannelMessageStatusResource());
        }
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // The holder may have been rebound to a different message before this runs, so the
            // type is checked again here.
            if (message.ConversationType == 2) {
                return;

            } else if (message.ConversationType == 0) {
                // The message is reloaded from the database and replaces the holder's field before
                // its status icon is read.
                message = UserInfo.database.messageModel().getMessageById(message.MessageID);
                ivMessageStatus.setImageResource(message.getMessageStatusResource());
                return;
            }

            List<MessageStatus> list = UserInfo.database.messageStatusModel().getMessageStatus(message.MessageID);

            // A negative adapter position means the holder is not tied to a row, so the icon is
            // left unchanged even though the query has already run.
            if (getAdapterPosition() < 0) return;

            // Status 2 = delivered, 3 = seen
            int notSeenCount = 0, notDeliveredCount = 0;
            // Example: recipients with statuses seen, delivered and one other give notSeenCount 2
            // and notDeliveredCount 1, so the icon then depends on isSync.
            for (MessageStatus item : list) {
                if (item.Status != Consts.MESSAGE_STATUS_SEEN) notSeenCount++;
                if (item.Status != Consts.MESSAGE_STATUS_DELIVERED && item.Status != Consts.MESSAGE_STATUS_SEEN) notDeliveredCount++;
            }

            // Seen is checked before delivered. An empty status list leaves both counts at 0 and
            // shows the seen icon.
            if (notSeenCount == 0) {
                ivMessageStatus.setImageResource(R.drawable.ic_message_status_seen);

            } else if (notDeliveredCount == 0) {
                ivMessageStatus.setImageResource(R.drawable.ic_message_status_delivered);

            } else if (message.isSync) {
                ivMessageStatus.setImageResource(R.drawable.ic_message_status_sent);

            } else {
                ivMessageStatus.setImageResource(R.drawable.ic_message_status_waiting);
            }
        }
    };
}

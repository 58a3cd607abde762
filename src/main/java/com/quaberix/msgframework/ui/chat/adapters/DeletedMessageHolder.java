/*
 * Row holder for a deleted message: it reuses ReceivedMessageHolder's construction and only
 * repaints the selection background.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.chat.ChatAdapter;
import com.quaberix.msgframework.utils.ColorUtil;

public class DeletedMessageHolder extends ReceivedMessageHolder {

    /**
     * tvTime and rlAllView hide the inherited fields of the same name but are found by the same
     * view IDs, so both sets refer to the same views.
     */
    public TextView tvTime;
    RelativeLayout rlAllView;

    public DeletedMessageHolder(View itemView, MessageListener listener, Context context) {
        super(itemView, listener, context);
        tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        rlAllView = (RelativeLayout) itemView.findViewById(R.id.rl_all_view);
    }

    /**
     * Uses the selection color only when selection mode is on and this message is selected.
     * message must already be set, and with no ChatActivity instance the background is left
     * unchanged.
     */
    public void bindDeleted() {
        ChatActivity chatActivity = ChatActivity.getInstance();
        if (chatActivity != null) {
            ChatAdapter adapter = chatActivity.getAdapter();
            boolean selected = adapter.getSelectionEnabled() && adapter.getSelection(message.MessageID);
            rlAllView.setBackgroundColor(selected ? ColorUtil.getSelectionBgColor(mContext) : Color.TRANSPARENT);
        }
    }
}

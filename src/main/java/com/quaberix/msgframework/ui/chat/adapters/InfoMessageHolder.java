/*
 * Holder for an info row with a single text view, bound without a listener or click handling.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

public class InfoMessageHolder extends RecyclerView.ViewHolder {
    TextView tvBody;

    public InfoMessageHolder(View itemView) {
        super(itemView);

        tvBody = (TextView) itemView.findViewById(R.id.tv_body);
    }

    /**
     * INFO messages have Body turned into display text by Utility.getInfoMessageText; any other
     * type shows Body unchanged. An exception during conversion is printed, and the previous text
     * stays.
     */
    public void bind(Message message) {
        try {
            if (message.MessageType == Consts.MESSAGE_TYPE_INFO) {
                tvBody.setText(Utility.getInfoMessageText(message.Body));
            } else {
                tvBody.setText(message.Body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows an unanswered-call entry in a chat. Direction comes from whether the sender is the current
 * user, and call type comes from the "type" key in the message's JSON body. Bind writes an
 * underlined label with the call time. A tap calls listener.onCall with the message and video
 * flag, unless the active ChatActivity's adapter is in selection mode.
 */
package com.quaberix.msgframework.ui.chat.adapters;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.main.call.CallAdapter;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.json.JSONObject;

public class UnansweredCallMessageHolder extends RecyclerView.ViewHolder {

    private TextView tvBody;
    private MessageListener listener;
    /**
     * This is a field because the click listener reads it at tap time, not at bind time.
     */
    private boolean videoEnabled = false;
    private ImageView imageView;
    private View mView;

    public UnansweredCallMessageHolder(View itemView, MessageListener listener) {
        super(itemView);

        mView = itemView;
        this.listener = listener;

        imageView = (ImageView) mView.findViewById(R.id.imageView);
        tvBody = (TextView) mView.findViewById(R.id.tv_body);
    }

    public void bind(Message message) {
        String state = message.From.contentEquals(UserInfo.myUserID) ? CallAdapter.VALUE_OUTGOING : CallAdapter.VALUE_INCOMING;
        String type = "";
        // If Body is not JSON or has no "type" key, the exception is caught: type stays empty and
        // the icon is not changed.
        try {
            JSONObject jsonObject = new JSONObject(message.Body);
            videoEnabled = jsonObject.getString("type").contentEquals("video");
            type = videoEnabled ? CallAdapter.VALUE_TEXT_VIDEO : CallAdapter.VALUE_TEXT_AUDIO;

            imageView.setImageResource(videoEnabled ? R.drawable.ic_video_call : R.drawable.ic_audio_call);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The call time is shown as hours and minutes only, such as 14:05.
        String date = Utility.convertDateToString(message.CreateDate, "HH:mm");

        tvBody.setText(state + " Cevaps\u0131z " + type + " Arama  " + date);
        // Adding the underline flag with OR keeps the paint flags the TextView already had.
        tvBody.setPaintFlags(tvBody.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Each bind sets a new listener that replaces the old one, so a tap uses the message from
        // the latest bind.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore taps while message selection mode is active
                if (ChatActivity.getInstance() != null ) {
                    if (!ChatActivity.getInstance().getAdapter().getSelectionEnabled()) {
                        listener.onCall(message, videoEnabled);
                    }
                } else {
                    // With no ChatActivity instance there is no selection state to check, so every
                    // tap starts the call.
                    listener.onCall(message, videoEnabled);
                }
            }
        });

    }
}

/*
 * Fills a RecyclerView in one of two modes, fixed at construction by isGroup. In group mode each
 * row is built from a MessageStatus: contact name, avatar and seen or delivered time. Otherwise
 * rows come from dateList, with position 0 labelled as seen and position 1 as delivered, using a
 * different row layout. Only the list for the chosen mode has to be non-null.
 */
package com.quaberix.msgframework.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.List;

public class MessageInfoAdapter extends RecyclerView.Adapter<MessageInfoAdapter.ViewHolder> {

    private List<MessageStatus> messageStatuses;
    private List<String> dateList;
    private boolean isGroup;

    public MessageInfoAdapter(List<MessageStatus> messageStatuses, List<String> dateList, boolean isGroup) {
        this.messageStatuses = messageStatuses;
        this.dateList = dateList;
        this.isGroup = isGroup;
    }

    @Override
    public int getItemCount() {
        // Reads only the list for the current mode, so the other may be null, as the activity
        // passes it.
        return isGroup ? messageStatuses.size() : dateList.size();
    }

    @Override
    public MessageInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = isGroup ? LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_info, parent, false) :
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_info_one, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageInfoAdapter.ViewHolder holder, int position) {
        // Any exception while binding is printed, and the row stays partly filled.
        try {
            if (isGroup) {
                holder.bind(messageStatuses.get(position));
            } else {
                holder.mTimeView.setText(dateList.get(position));
                // Positions past 1 get only the time text; their name and icon keep whatever the
                // layout or a recycled row holds.
                if (position == 0) {
                    holder.mProfileImageView.setImageResource(R.drawable.ic_message_status_seen);
                    holder.mVisibleNameView.setText("Okundu");
                } else if (position == 1) {
                    holder.mProfileImageView.setImageResource(R.drawable.ic_message_status_delivered);
                    holder.mVisibleNameView.setText("Teslim edildi");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mVisibleNameView, mTimeView;
        ImageView mProfileImageView;

        ViewHolder(View view) {
            super(view);

            mVisibleNameView = view.findViewById(R.id.tv_visible_name);
            mTimeView = view.findViewById(R.id.tv_time);
            mProfileImageView = view.findViewById(R.id.iv_profile_image);
        }

        void bind(final MessageStatus status) {
            // Clears the row, then looks up the contact on every bind. A missing contact throws,
            // and the try in onBindViewHolder catches it.
            mVisibleNameView.setText("");
            mTimeView.setText("");
            // Loads the placeholder first, so a recycled row does not keep the previous contact's
            // avatar. The contact lookup then runs synchronously in the bind call.
            Glide.with(mProfileImageView).load(R.drawable.ic_default_user).into(mProfileImageView);
            Contact contact = UserInfo.database.contactModel().getContactById(status.UserID);

            mVisibleNameView.setText(contact.VisibleName);

            // Statuses other than 2 and 3 leave the time text empty.
            if (status.Status == Consts.MESSAGE_STATUS_SEEN) {
                mTimeView.setText(Utility.getTimeAgo(status.SeenDate));
            } else if (status.Status == Consts.MESSAGE_STATUS_DELIVERED) {
                mTimeView.setText(Utility.getTimeAgo(status.DeliverDate));
            }

            // The URL is built before the check but loaded only when PhotoURL is valid; otherwise
            // the default avatar is loaded again.
            final String thumbUrl = Utility.getProfileURLString(contact.PhotoURL);

            if (Utility.isValid(contact.PhotoURL)) {
                Glide.with(mProfileImageView).load(thumbUrl).into(mProfileImageView);
            } else {
                Glide.with(mProfileImageView).load(R.drawable.ic_default_user).into(mProfileImageView);
            }
        }
    }
}

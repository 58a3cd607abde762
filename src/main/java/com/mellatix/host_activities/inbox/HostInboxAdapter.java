/*
 * Binds a list of participant requests for one menu into RecyclerView rows, each showing the
 * participant's name, a fixed verified label and the request status. Taps on the accept and delete
 * icons report the row's user id to the ParticipantOperationsListener, which HostInboxFragment
 * implements to call the server. A tap on the name stores that user in HostShowUserProfile's
 * static user field before starting that activity, so the profile screen reads the user set just
 * before launch.
 */
package com.mellatix.host_activities.inbox;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.host_activities.base.HostShowUserProfile;
import com.mellatix.models.ParticipantItem;

import java.util.List;

public class HostInboxAdapter extends RecyclerView.Adapter<HostInboxAdapter.ViewHolder> {
    /**
     * Kept by reference as passed in, so getItemCount and the click handlers read whatever the
     * caller's list holds at that moment.
     */
    List<ParticipantItem> participantItems;
    ParticipantOperationsListener listener;
    /**
     * Used both for string lookup and to start HostShowUserProfile, so it must be able to start
     * activities; the fragment passes its activity.
     */
    Context context;

    public HostInboxAdapter(List<ParticipantItem> participantItems,ParticipantOperationsListener listener,Context context) {
        this.participantItems = participantItems;
        this.listener=listener;
        this.context=context;
    }

    @Override
    public HostInboxAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.host_inbox_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HostInboxAdapter.ViewHolder holder, final int position) {
        // The three listeners below are recreated on every bind, replacing those left from the
        // row's previous item when views are recycled.
        holder.tvName.setText(participantItems.get(position).getUserItem().getNameSurname());
        // Every row shows the same verified string here rather than data from the participant.
        holder.tvPhone.setText(context.getString(R.string.verified));
        holder.tvStatus.setText(participantItems.get(position).getStatus().toString());
        holder.ivAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAcceptUser(participantItems.get(position).getUserItem().getId());
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRejectUser(participantItems.get(position).getUserItem().getId());
            }
        });
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen takes its user from this static field, so it has to be set
                // before startActivity.
                HostShowUserProfile.user = participantItems.get(position).getUserItem();
                Intent intent = new Intent(context, HostShowUserProfile.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return participantItems.size();
    }

    /**
     * Package-private, so only classes in this package, such as HostInboxFragment, can implement
     * it; both methods receive the participant's user id, not the list position.
     */
    interface ParticipantOperationsListener {
        void onAcceptUser(int userId);

        void onRejectUser(int userId);
    }

    /**
     * Looks up the five row views once per inflated row, so binding only sets text and listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvPhone;
        public TextView tvStatus;
        public ImageView ivAccept;
        public ImageView ivDelete;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvPhone = (TextView) v.findViewById(R.id.tv_phone);
            tvStatus = (TextView) v.findViewById(R.id.tv_status);
            ivAccept=(ImageView) v.findViewById(R.id.iv_accept);
            ivDelete=(ImageView) v.findViewById(R.id.iv_delete);
        }
    }
}

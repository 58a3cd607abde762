/*
 * Lets the user pick the chats that receive the messages left in the static fields by the caller.
 * onCreate observes all conversations, and each change rebuilds the target list through
 * loadTargets, which adds the allowed groups and channels from direct queries. The adapter shows
 * one checkbox per target and keeps the ticked IDs in selectedIDs. onSend walks the targets, sends
 * and stores a copy of every message for each ticked one, adds the copy to the open chat when it
 * is that target, then ends the chat's selection mode and closes.
 */
package com.quaberix.msgframework.ui.chat.forward;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the messages in the static field to the chats the user ticks: one-to-one chats, groups
 * the user may write to and channels the user administers. Each target gets a copy of every
 * message, sent and stored the way ChatActivity sends its own.
 */
public class ForwardActivity extends BaseActivity {

    /**
     * Must be set before this activity starts; onSend iterates it without a null check.
     */
    public static List<Message> messages;
    /**
     * Used to show forwarded copies at once and to end the chat's selection mode after sending.
     */
    public static ChatActivity chatActivity; // null when started from the starred messages

    /**
     * Ordered as conversations, then groups, then channels, and rebuilt on every conversation
     * change.
     */
    private final List<BaseConversation> targets = new ArrayList<>();
    /**
     * Holds getUniqueID values, so ticks survive a rebuild of targets. An ID whose target has left
     * the list stays here, but onSend only sends to targets still listed.
     */
    private final List<String> selectedIDs = new ArrayList<>();
    private ForwardAdapter adapter;
    private TextView tvSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);

        tvSend = (TextView) findViewById(R.id.tv_forward_send);
        // Stays disabled until the first tick; the checkbox listener keeps it in step with
        // selectedIDs.
        tvSend.setEnabled(false);
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSend();
            }
        });
        RecyclerView rvForward = (RecyclerView) findViewById(R.id.rv_forward);
        rvForward.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ForwardAdapter();
        rvForward.setAdapter(adapter);

        // The observer is tied to this activity's lifecycle and delivers the current list first,
        // then each later change.
        UserInfo.database.conversationModel().getAllConversations().observe(this, new Observer<List<Conversation>>() {
            @Override
            public void onChanged(List<Conversation> conversations) {
                loadTargets(conversations);
            }
        });
    }

    public void onBack(View view) {
        finish();
    }

    private void loadTargets(List<Conversation> conversations) {
        // Cleared first, so that each change does not append a second copy of the list.
        targets.clear();
        if (conversations != null) {
            targets.addAll(conversations);
        }
        // Same rule as ChatActivity.setRole: removed members may not write, nor plain members
        // where only admins may (MessageAuth 0).
        for (Group group : UserInfo.database.groupModel().getAllGroupsNotLive()) {
            Participant participant = UserInfo.database.participantModel().getParticipant(group.GroupID, UserInfo.myUserID);
            if (participant != null && participant.Role < Consts.PARTICIPANT_ROLE_DELETED && (group.MessageAuth != 0 || participant.Role <= Consts.PARTICIPANT_ROLE_ADMIN)) {
                targets.add(group);
            }
        }
        for (Channel channel : UserInfo.database.channelModel().getAllChannelsNotLive()) {
            if (channel.Admins != null && channel.Admins.contains(UserInfo.myUserID)) {
                targets.add(channel);
            }
        }
        // Groups and channels are queried only when the conversation list changes; a change to
        // them alone does not refresh the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Anything that is neither a Conversation nor a Group is cast to Channel; targets only ever
     * holds those three types.
     */
    private static String getTargetName(BaseConversation target) {
        if (target instanceof Conversation) {
            return ((Conversation) target).VisibleName;
        } else if (target instanceof Group) {
            return ((Group) target).GroupName;
        }
        return ((Channel) target).ChannelName;
    }

    private void onSend() {
        // Iterates targets, not selectedIDs, so messages go out in list order and only to targets
        // still listed.
        for (BaseConversation target : targets) {
            String targetID = target.getUniqueID();
            if (!selectedIDs.contains(targetID)) {
                continue;
            }
            for (Message message : messages) {
                // A copy is made for every message and target, leaving the originals untouched.
                // For example, 2 messages to 3 ticked targets sends and stores 6 copies.
                Message copy = new Message(message);
                // Needs UserInfo.myContact to be set, which the socket login does.
                copy.From = UserInfo.myContact.UserID;
                copy.isForwarded = true;
                // A one-to-one chat is addressed to the contact with type 0; a group (type 1) or
                // channel (type 2) is addressed to its own ID, with an empty ConversationID.
                if (target instanceof Conversation) {
                    copy.To = ((Conversation) target).ContactID;
                    copy.ConversationID = targetID;
                    copy.ConversationType = 0;
                } else {
                    copy.To = targetID;
                    copy.ConversationID = "";
                    copy.ConversationType = (target instanceof Group) ? 1 : 2;
                }
                UserInfo.sendToSocket(UserInfo.gson.toJson(copy, Message.class));
                UserInfo.database.insertMessage(copy);
                // The copy is added only when the open chat has the same type and ID as the
                // target, for example when forwarding into the chat it came from.
                if (chatActivity != null && ChatActivity.conversationType == copy.ConversationType && targetID.contentEquals(ChatActivity.uniqueID)) {
                    chatActivity.addNewMessage(copy);
                }
            }
        }
        if (chatActivity != null) {
            chatActivity.setSelectionEnabled(false, null);
        }
        finish();
    }

    class ForwardAdapter extends RecyclerView.Adapter<ForwardAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forward, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final String targetID = targets.get(position).getUniqueID();
            // The old listener is removed before setChecked. Otherwise restoring a recycled row
            // would fire it and change selectedIDs for the target that row showed before.
            holder.cbSelect.setOnCheckedChangeListener(null);
            holder.cbSelect.setText(getTargetName(targets.get(position)));
            // Rows are recycled, so the tick is always taken from selectedIDs rather than from the
            // view.
            holder.cbSelect.setChecked(selectedIDs.contains(targetID));
            holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIDs.add(targetID);
                    } else {
                        selectedIDs.remove(targetID);
                    }
                    // Send is enabled exactly while at least one target is ticked.
                    tvSend.setEnabled(selectedIDs.size() > 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return targets.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox cbSelect;

            ViewHolder(View view) {
                super(view);
                cbSelect = (CheckBox) view.findViewById(R.id.cb_forward_select);
            }
        }
    }
}

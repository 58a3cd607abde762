/*
 * Shows starred messages in a RecyclerView by turning each Star into a Message and reusing the
 * chat screen's holder classes. getItemViewType picks one of four types from whether the sender is
 * the current user and whether the message is audio. Every type inflates the same row layout. Each
 * holder subclass lets its parent bind first, then sets the card color and fills the sender,
 * conversation and date header through bindSectionHeader. A tap on any row goes back to
 * StarMessagesActivity, which opens the matching chat.
 */
package com.quaberix.msgframework.ui.star;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.baselibrary.utils.DeviceUtils;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.Star;
import com.quaberix.msgframework.ui.chat.adapters.AudioMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.BaseMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.MessageListener;
import com.quaberix.msgframework.ui.chat.adapters.ReceivedMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.SentMessageHolder;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.HashMap;
import java.util.List;

public class StarAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * getItemViewType only ever returns the sent, received and two audio values of these
     * constants.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_MESSAGE_SENT_AUDIO = 10;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_AUDIO = 11;
    private static final int VIEW_TYPE_MESSAGE_INFO = 0;
    private static final int VIEW_TYPE_MESSAGE_SENT_DELETED = 20;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_DELETED = 21;
    private static final int VIEW_TYPE_MESSAGE_DATE_SEPERATOR = 30;

    public List<Star> mMessageList;
    private Context mContext;
    private final MessageListener messageListener;
    /**
     * Static and replaced with an empty map by each constructor call, so all adapter instances
     * share whatever the latest one put there.
     */
    public static HashMap<String, Integer> colors = new HashMap<>();
    public static int leftImageDp;
    private StarMessagesActivity activity;
    /**
     * Holds a color int parsed from a hex string and used as the card background of the user's own
     * messages; incomingDrawable does the same for other senders.
     */
    private int outgoingDrawable;
    private int incomingDrawable;

    public StarAdapter(Context context, MessageListener messageListener, List<Star> messageList, StarMessagesActivity startMessagesActivity) {
        activity = startMessagesActivity;
        outgoingDrawable =  Color.parseColor("#B2EBFF");
        incomingDrawable = Color.parseColor("#FFFFFF");
        colors = new HashMap<>();

        mContext = context;
        mMessageList = messageList;
        // Fifty density-independent pixels converted to this device's pixels; stored statically
        // and overwritten by each new adapter.
        leftImageDp = DeviceUtils.convertDpToPixels(context, 50);
        this.messageListener = messageListener;
    }

    /**
     * Replaces the whole list and redraws every row; a null list shows nothing, because
     * getItemCount returns zero for it.
     */
    public void setMessages(List<Star> messages) {
        mMessageList = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mMessageList != null ? mMessageList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Star star = mMessageList.get(position);
        // Rows are split first by comparing the star's sender with the logged-in user's ID, then
        // by message type; for example, an audio star from someone else becomes
        // VIEW_TYPE_MESSAGE_RECEIVED_AUDIO.
        boolean isFromMe = star.From.contentEquals(UserInfo.myUserID);

        // Message type 8 is an audio message
        if (isFromMe && star.MessageType == Consts.MESSAGE_TYPE_AUDIO) {
            return VIEW_TYPE_MESSAGE_SENT_AUDIO;
        } else if (!isFromMe && star.MessageType == Consts.MESSAGE_TYPE_AUDIO) {
            return VIEW_TYPE_MESSAGE_RECEIVED_AUDIO;
        }

        return isFromMe ? VIEW_TYPE_MESSAGE_SENT : VIEW_TYPE_MESSAGE_RECEIVED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All four types share row_star_message, and the adapter itself is the click listener so
        // onClick can map the tapped view back to its list position.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_star_message, parent, false);
        view.setOnClickListener(this);

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            return new StarSentMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            return new StarReceivedMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_SENT_AUDIO) {
            return new SentAudioMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED_AUDIO) {
            return new ReceivedAudioMessageHolder(view, messageListener, mContext);
        }

        // Reached only for a view type that getItemViewType does not return.
        return null;
    }

    @Override
    public void onClick(View v) {
        // The position is taken from the activity's RecyclerView, not from a holder, so it is
        // right only when this adapter is the one attached to activity.rvMessages.
        int itemPosition = activity.rvMessages.getChildLayoutPosition(v);
        Star star = mMessageList.get(itemPosition);
        activity.showChat(star);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any failure while binding is printed and swallowed, so one bad row does not stop the
        // list but may be left partly filled.
        try {
            Star star = mMessageList.get(position);
            // Every holder binds the Message built from the Star, not the Star itself.
            Message message = star.getMessage();

            if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_SENT_AUDIO) {
                SentAudioMessageHolder sentAudioHolder = (SentAudioMessageHolder) holder;
                sentAudioHolder.bind(message);
            } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_RECEIVED_AUDIO) {
                ReceivedAudioMessageHolder receivedAudioHolder = (ReceivedAudioMessageHolder) holder;
                receivedAudioHolder.bind(message);
                receivedAudioHolder.bind(false, false);
            } else {
                BaseMessageHolder baseMessageHolder = (BaseMessageHolder) holder;
                // Set before bind because the non-audio holders read the message from this field,
                // and so does their call to bindSectionHeader.
                baseMessageHolder.message = message;

                switch (baseMessageHolder.getItemViewType()) {
                    case VIEW_TYPE_MESSAGE_SENT:
                        StarSentMessageHolder sentMessageHolder = (StarSentMessageHolder) holder;
                        sentMessageHolder.bind();
                        break;
                    case VIEW_TYPE_MESSAGE_RECEIVED:
                        StarReceivedMessageHolder receivedMessageHolder = (StarReceivedMessageHolder) holder;
                        receivedMessageHolder.bind(false);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the three holders below, it runs its chat parent's binding first and then sets the card
     * color and header, so the values set here are the ones left on the row.
     */
    class StarSentMessageHolder extends SentMessageHolder {
        View view;
        CardView messageView;

        public StarSentMessageHolder(View view, MessageListener messageListener, Context context) {
            super(view, messageListener, context);

            this.view = view;
            this.messageView = view.findViewById(R.id.ll_message_view);
        }

        @Override
        public void bind() {
            super.bind();
            messageView.setCardBackgroundColor(outgoingDrawable);

            bindSectionHeader(view, message);
        }
    }

    class StarReceivedMessageHolder extends ReceivedMessageHolder {
        View view;
        CardView messageView;

        public StarReceivedMessageHolder(View view, MessageListener messageListener, Context context) {
            super(view, messageListener, context);

            this.view = view;
            this.messageView = view.findViewById(R.id.ll_message_view);
        }

        @Override
        public void bind(boolean first, boolean second) {
            super.bind(first, second);

            // Hides the message-status icon on received rows; the sent holders leave it as their
            // parent set it.
            view.findViewById(R.id.iv_message_status).setVisibility(View.GONE);

            messageView.setCardBackgroundColor(incomingDrawable);

            bindSectionHeader(view, message);
        }
    }

    class ReceivedAudioMessageHolder extends AudioMessageHolder {
        View view;
        CardView messageView;

        public ReceivedAudioMessageHolder(View view, MessageListener messageListener, Context context) {

            super(view, messageListener, context);
            this.view = view;
            messageView = view.findViewById(R.id.ll_message_view);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);

            view.findViewById(R.id.iv_message_status).setVisibility(View.GONE);
            // Text and audio share one card in this layout, so audio rows hide the text body and
            // show the audio controls.
            view.findViewById(R.id.tv_body).setVisibility(View.GONE);
            view.findViewById(R.id.ll_audio).setVisibility(View.VISIBLE);

            messageView.setCardBackgroundColor(incomingDrawable);

            bindSectionHeader(view, message);
        }
    }

    class SentAudioMessageHolder extends AudioMessageHolder {
        View view;
        CardView messageView;

        public SentAudioMessageHolder(View view, MessageListener messageListener, Context context) {

            super(view, messageListener, context);
            this.view = view;
            messageView = view.findViewById(R.id.ll_message_view);
        }

        @Override
        public void bind(Message message) {
            super.bind(message);

            view.findViewById(R.id.tv_body).setVisibility(View.GONE);
            view.findViewById(R.id.ll_audio).setVisibility(View.VISIBLE);

            messageView.setCardBackgroundColor(outgoingDrawable);

            bindSectionHeader(view, message);
        }
    }

    /**
     * Looks up the sender in the contact table. With no matching contact, the name and picture
     * views are not touched, but the date is always set.
     */
    private static void bindSectionHeader(View view, Message message) {
        ImageView ivProfile = view.findViewById(R.id.iv_profile_image);
        TextView tvVisibleName = view.findViewById(R.id.tv_visible_name);
        TextView tvDate = view.findViewById(R.id.tv_date);

        Contact contact = UserInfo.database.contactModel().getContactById(message.From);
        if (contact != null) {
            tvVisibleName.setVisibility(View.VISIBLE);
            tvVisibleName.setText(getConversationName(message));

            // An invalid profile path falls back to the bundled default user image.
            String path = Utility.getProfileURLString(contact.PhotoURL);
            if (Utility.isValid(path)) {
                Glide.with(ivProfile).load(path).into(ivProfile);
            } else {
                Glide.with(ivProfile).load(R.drawable.ic_default_user).into(ivProfile);
            }
        }

        tvDate.setText(Utility.getTimeAgo(message.CreateDate));
    }

    // Conversation types: 0 private, 1 group, 2 channel
    private static String getConversationName(Message message) {
        // Builds "sender > target"; for example, a message from the current user to a group reads
        // "Siz > " followed by the group's visible name, and an unknown type leaves only "sender >
        // ".
        return getVisibleName(message.From) + " > " +
                (message.ConversationType == 0 ? getVisibleName(message.To) :
                        message.ConversationType == 1 ? UserInfo.database.groupModel().getGroupVisibleName(message.To) :
                                message.ConversationType == 2 ? UserInfo.database.channelModel().getChannelVisibleName(message.To) : "");
    }

    private static String getVisibleName(String from) {
        // The current user gets the fixed label "Siz"; others get their contact's visible name, or
        // an empty string when none is stored.
        if (from.contentEquals(UserInfo.myUserID)) return "Siz";

        String name = UserInfo.database.contactModel().getContactVisibleName(from);
        return name == null ? "" : name;
    }
}

package com.quaberix.msgframework.ui.main.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.GroupContactWriting;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.utils.ColorUtil;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter {
    public interface ConversationListListener {
        void onSelect(BaseConversation item);
        void onLongSelect(BaseConversation item, View rowView);
        void onSelect(Message item);
        void onMultiSelectChanged();
    }

    private final ConversationAdapter.ConversationListListener mListener;
    private List<BaseConversation> conversations = new ArrayList<>();
    private final LifecycleOwner mLifecycleOwner;
    private List<Object> filteredObjects = new ArrayList<>();
    private List<BaseConversation> selectedConversations = new ArrayList<>();
    /**
     * This flag is static, so it is shared by every ConversationAdapter instance, not just this
     * one.
     */
    private static boolean selectionEnabled = false;
    private Context mContext;
    /**
     * These values must stay distinct because getItemViewType and onCreateViewHolder compare
     * against them.
     */
    private static final int VIEW_TYPE_CONVERSATION  = 5;
    private static final int VIEW_TYPE_MESSAGE = 10;
    private static final int VIEW_TYPE_TITLE = 0;

    public ConversationAdapter(Context context, LifecycleOwner lifecycleOwner, ConversationAdapter.ConversationListListener listener) {
        mContext = context;
        mLifecycleOwner = lifecycleOwner;
        mListener = listener;
    }

    /**
     * This only replaces the source list. Rows are drawn from filteredObjects, so nothing changes
     * on screen until filter runs again.
     */
    public void setConversations(List<BaseConversation> conversations) {
        this.conversations = conversations;
    }

    public void setSelectionEnabled(boolean selectionEnabled, BaseConversation selectedItem) {
        ConversationAdapter.selectionEnabled = selectionEnabled;
        // Turning selection on restarts it with only selectedItem selected. Turning it off keeps
        // the old list, which getSelectedConversations still returns.
        if (selectionEnabled) {
            selectedConversations = new ArrayList<>();
            selectedConversations.clear();
            selectedConversations.add(selectedItem);
        }
        notifyDataSetChanged();
    }

    public boolean getSelectionEnabled() {
        return selectionEnabled;
    }

    public int getSelectionCount() {
        return selectedConversations.size();
    }

    public List<BaseConversation> getSelectedConversations() {
        return selectedConversations;
    }

    /**
     * Returns true if the conversation is now selected and false if it was removed. Items count as
     * equal when their getUniqueID values have the same content.
     */
    public boolean toogleSelection(BaseConversation conversation) {
        for (BaseConversation con: selectedConversations) {
            if (con.getUniqueID().contentEquals(conversation.getUniqueID())) {
                // Removing while iterating is only possible here because the method returns at
                // once; continuing the loop after the removal would make the iterator fail on its
                // next step.
                selectedConversations.remove(con);
                return false;
            }
        }
        selectedConversations.add(conversation);
        return true;
    }

    public boolean getSelection(BaseConversation conversation) {
        for (BaseConversation con: selectedConversations) {
            if (con.getUniqueID().contentEquals(conversation.getUniqueID())) {
                return true;
            }
        }
        return false;
    }

    public void filter(final String text) {
        final List<Object> filteredObjects = new ArrayList<>();
        // An empty query lists all conversations with no section headers. A non-empty query always
        // adds the conversations header, even when no conversation matches. The messages header is
        // added only when at least one message matches.
        if (text.length() > 0) {
            filteredObjects.add("SOHBETLER");
            // Only Conversation, Group and Channel are matched, by name and ignoring case. Items
            // whose name is null never match.
            for (BaseConversation conversation: conversations) {
                if (conversation instanceof Conversation) {
                    Conversation conv = (Conversation)conversation;
                    if (conv.VisibleName != null && conv.VisibleName.toLowerCase().contains(text.toLowerCase())) {
                        filteredObjects.add(conv);
                    }
                } else if (conversation instanceof Group) {
                    Group group = (Group)conversation;
                    if (group.GroupName != null && group.GroupName.toLowerCase().contains(text.toLowerCase())) {
                        filteredObjects.add(group);
                    }
                } else if (conversation instanceof Channel) {
                    Channel channel = (Channel)conversation;
                    if (channel.ChannelName != null && channel.ChannelName.toLowerCase().contains(text.toLowerCase())) {
                        filteredObjects.add(channel);
                    }
                }
            }
            if (Config.searchMessages) {
                // The wildcards on both sides make the LIKE query match the text anywhere in the
                // message, so "abc" becomes "%abc%".
                String searchQuery = "%" + text + "%";
                List<Message> messagesList = UserInfo.database.messageModel().searchMessages(searchQuery);
                if (messagesList.size() > 0) {
                    filteredObjects.add("MESAJLAR");
                    filteredObjects.addAll(messagesList);
                }
            }
        }
        else {
            filteredObjects.addAll(conversations);
        }
        // The new list is built here and swapped in on the main handler together with the refresh.
        // This keeps the shown list and notifyDataSetChanged on that handler's thread even when
        // filter is called from elsewhere.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConversationAdapter.this.filteredObjects = filteredObjects;
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CONVERSATION) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_conversation, parent, false);
            return new ConversationAdapter.ConversationViewHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_search, parent, false);
            return new ConversationAdapter.MessageViewHolder(view);
        } else if (viewType == VIEW_TYPE_TITLE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_title, parent, false);
            return new ConversationAdapter.TitleViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Strings in filteredObjects are section headers. Any item that is neither a
        // BaseConversation nor a Message is drawn as a title.
        Object item = filteredObjects.get(position);
        if (item instanceof BaseConversation) {
            return VIEW_TYPE_CONVERSATION;
        } else if (item instanceof Message) {
            return VIEW_TYPE_MESSAGE;
        }
        return VIEW_TYPE_TITLE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An exception thrown while binding is printed and swallowed, so the row keeps whatever a
        // recycled holder showed before.
        try {
            if (holder.getItemViewType() == VIEW_TYPE_CONVERSATION) {
                BaseConversation conv = (BaseConversation) filteredObjects.get(position);
                ((ConversationAdapter.ConversationViewHolder) holder).bind(conv);
            } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE) {
                Message message = (Message) filteredObjects.get(position);
                ((ConversationAdapter.MessageViewHolder) holder).bind(message);
            } else if (holder.getItemViewType() == VIEW_TYPE_TITLE) {
                String title = (String) filteredObjects.get(position);
                ((ConversationAdapter.TitleViewHolder) holder).bind(title);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of failing if filteredObjects is ever null.
        return filteredObjects != null ? filteredObjects.size() : 0;
    }

    public class ConversationViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final LinearLayout llAllView;
        public final TextView mVisibleNameView;
        public final TextView mLastMessageView;
        public final TextView mLastMessageTimeView;
        public final TextView mUnreadMessagesCountView;
        public final CircleImageView mProfileImageView;
        public final ImageView ivPin;
        public final ImageView ivMute;
        public BaseConversation mItem;
        public Message lastMessage;
        public LiveData liveDataWriting;

        public ConversationViewHolder(View view) {
            super(view);
            mView = view;
            llAllView = (LinearLayout) view.findViewById(R.id.llAllView);
            mVisibleNameView = (TextView) view.findViewById(R.id.tv_visible_name);
            mLastMessageView = (TextView) view.findViewById(R.id.tv_last_message);
            mLastMessageTimeView = (TextView) view.findViewById(R.id.tv_last_message_time);
            mUnreadMessagesCountView = (TextView) view.findViewById(R.id.tv_unread_message_count);
            mProfileImageView = (CircleImageView) view.findViewById(R.id.iv_profile_image);
            ivPin = (ImageView) view.findViewById(R.id.iv_pin);
            ivMute = (ImageView) view.findViewById(R.id.iv_mute);
        }

        public void bind(BaseConversation baseConversation) {
            // The highlight is checked on every bind because recycled rows otherwise keep the
            // previous row's background.
            if (selectionEnabled && getSelection(baseConversation)) {
                llAllView.setBackgroundColor(ColorUtil.getSelectionBgColor(mContext));
            } else {
                llAllView.setBackgroundResource(ColorUtil.getSelectableBg(mContext));
            }
            mItem = baseConversation;
            int unreadMessagesCount = 0;
            // This must run before the type-specific branches because the writing observers read
            // lastMessage when they restore the preview text.
            updateLastMessage(mItem.lastMessage);
            ivPin.setVisibility(mItem.isPinned ? View.VISIBLE : View.GONE);
            ivMute.setVisibility(mItem.isMuted() ? View.VISIBLE : View.GONE);

            if (mItem instanceof Conversation) {
                Conversation conversation = (Conversation)mItem;
                mVisibleNameView.setText(conversation.VisibleName);
                unreadMessagesCount = UserInfo.database.messageStatusModel().getUnreadMessagesCount(UserInfo.myUserID, conversation.ConversationID);

                // A recycled holder is still observing the LiveData of its previous row. Drop that
                // observer before attaching a new one, or both rows' typing updates would write
                // into this view.
                if (liveDataWriting != null) {
                    liveDataWriting.removeObservers(mLifecycleOwner);
                }
                liveDataWriting = UserInfo.database.conversationModel().getConversationWriting(conversation.ContactID);
                liveDataWriting.observe(mLifecycleOwner, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean writeInfo) {
                        // A true value shows the typing text. Otherwise the last message's plain
                        // notification text comes back, without the sender prefix used for group
                        // messages.
                        if (writeInfo != null && writeInfo == true) {
                            mLastMessageView.setText("yazıyor...");
                        } else if (lastMessage != null) {
                            mLastMessageView.setText(lastMessage.getNotificationText());
                        } else {
                            mLastMessageView.setText("");
                        }
                    }
                });


                if (Utility.isValid(conversation.PhotoURL)) {
                    String url = Utility.getProfileURLString(conversation.PhotoURL);
                    Glide.with(mProfileImageView).load(url).into(mProfileImageView);
                } else {
                    Glide.with(mProfileImageView).load(R.drawable.ic_default_user).into(mProfileImageView);
                }

                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In selection mode a tap toggles this row, redraws only this position and
                        // then tells the listener the selection changed.
                        if (selectionEnabled) {
                            toogleSelection(mItem);
                            notifyItemChanged(getAdapterPosition());
                            mListener.onMultiSelectChanged();
                        } else {
                            if (null != mListener) {
                                mListener.onSelect(mItem);
                            }
                        }
                    }
                });

                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press so the plain click listener does
                        // not also fire. The time view is passed as the anchor view.
                        mListener.onLongSelect(mItem, mLastMessageTimeView);
                        return true;
                    }
                });
            } else if (mItem instanceof Group) {
                Group group = (Group)mItem;
                mVisibleNameView.setText(group.GroupName);
                unreadMessagesCount = UserInfo.database.messageStatusModel().getUnreadMessagesCount(UserInfo.myUserID, group.GroupID);
                if (liveDataWriting != null) {
                    liveDataWriting.removeObservers(mLifecycleOwner);
                }
                liveDataWriting = UserInfo.database.conversationModel().getGroupConversationWriting(group.GroupID);
                liveDataWriting.observe(mLifecycleOwner, new Observer<GroupContactWriting>() {
                    @Override
                    public void onChanged(GroupContactWriting groupContactWriting) {
                        // When nobody is writing, the preview is restored with the same bold
                        // "sender: text" form that updateLastMessage builds.
                        if (groupContactWriting != null && groupContactWriting.isWriting) {
                            String contactTitle = UserInfo.database.contactModel().getContactVisibleName(groupContactWriting.ContactID);
                            mLastMessageView.setText(contactTitle + " yazıyor...");
                        } else if (lastMessage != null) {
                            String text = lastMessage.getNotificationText();
                            if (lastMessage.ConversationType > 0) {
                                String contactTitle = UserInfo.database.contactModel().getContactVisibleName(lastMessage.From);
                                if (contactTitle != null) {
                                    String contactText = contactTitle + ": " + text;
                                    Spannable spanRange = new SpannableString(contactText);
                                    // The bold span ends at contactTitle.length() + 1 so it covers
                                    // the name plus the colon but not the space or message text.
                                    // For "Team: hi" the title has length 4, so characters 0 to 5
                                    // ("Team:") are bold.
                                    spanRange.setSpan(new StyleSpan(Typeface.BOLD), 0, contactTitle.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mLastMessageView.setText(spanRange);
                                } else {
                                    mLastMessageView.setText(text);
                                }
                            } else {
                                mLastMessageView.setText(text);
                            }
                        } else {
                            mLastMessageView.setText("");
                        }
                    }
                });

                if (Utility.isValid(group.PhotoURL)) {
                    String url = Utility.getProfileURLString(group.PhotoURL);
                    Glide.with(mProfileImageView).load(url).into(mProfileImageView);
                } else {
                    Glide.with(mProfileImageView).load(R.drawable.ic_default_group).into(mProfileImageView);
                }
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionEnabled) {
                            toogleSelection(mItem);
                            notifyItemChanged(getAdapterPosition());
                            mListener.onMultiSelectChanged();
                        } else {
                            if (null != mListener) {
                                mListener.onSelect(mItem);
                            }
                        }
                    }
                });

                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mListener.onLongSelect(mItem, mLastMessageTimeView);
                        return true;
                    }
                });
            } else if (mItem instanceof Channel) {
                Channel channel = (Channel) mItem;
                mVisibleNameView.setText(channel.ChannelName);
                unreadMessagesCount = UserInfo.database.messageStatusModel().getUnreadMessagesCount(UserInfo.myUserID, channel.ChannelID);
                // a recycled holder must not keep showing the writing state of its previous row
                if (liveDataWriting != null) {
                    liveDataWriting.removeObservers(mLifecycleOwner);
                    liveDataWriting = null;
                }
                if (lastMessage != null) {
                    String text = lastMessage.getNotificationText();
                    if (lastMessage.ConversationType > 0) {
                        String contactTitle = UserInfo.database.contactModel().getContactVisibleName(lastMessage.From);
                        if (contactTitle != null) {
                            String contactText = contactTitle + ": " + text;
                            Spannable spanRange = new SpannableString(contactText);
                            spanRange.setSpan(new StyleSpan(Typeface.BOLD), 0, contactTitle.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mLastMessageView.setText(spanRange);
                        } else {
                            mLastMessageView.setText(text);
                        }
                    } else {
                        mLastMessageView.setText(text);
                    }
                } else {
                    // Channels without a last message show their participant count instead of the
                    // empty text updateLastMessage left behind.
                    mLastMessageView.setText(channel.ParticipantCount + " Üye");
                }

                if (Utility.isValid(channel.PhotoURL)) {
                    String url = Utility.getProfileURLString(channel.PhotoURL);
                    Glide.with(mProfileImageView).load(url).into(mProfileImageView);
                } else {
                    Glide.with(mProfileImageView).load(R.drawable.ic_default_group).into(mProfileImageView);
                }
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionEnabled) {
                            toogleSelection(mItem);
                            notifyItemChanged(getAdapterPosition());
                            mListener.onMultiSelectChanged();
                        } else {
                            if (null != mListener) {
                                mListener.onSelect(mItem);
                            }
                        }
                    }
                });

                mView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mListener.onLongSelect(mItem, mLastMessageTimeView);
                        return true;
                    }
                });
            }

            // Counts above 99 are capped for display, so 150 shows as "99+". A count of 0 hides
            // the badge.
            if (unreadMessagesCount > 0) {
                mUnreadMessagesCountView.setText(unreadMessagesCount > 99 ? "99+" : String.valueOf(unreadMessagesCount));
                mUnreadMessagesCountView.setVisibility(View.VISIBLE);
            } else {
                mUnreadMessagesCountView.setVisibility(View.GONE);
            }
        }

        /**
         * Stores the message for the writing observers to reuse later, then fills the preview and
         * time. A null message clears both text views.
         */
        public void updateLastMessage(Message message) {
            lastMessage = message;
            if (lastMessage != null) {
                String text = lastMessage.getNotificationText();
                // A positive ConversationType prefixes the preview with the sender's name in bold.
                // If the sender's name is not found, only the message text is shown.
                if (lastMessage.ConversationType > 0) {
                    String contactTitle = UserInfo.database.contactModel().getContactVisibleName(lastMessage.From);
                    if (contactTitle != null) {
                        String contactText = contactTitle + ": " + text;
                        Spannable spanRange = new SpannableString(contactText);
                        spanRange.setSpan(new StyleSpan(Typeface.BOLD), 0, contactTitle.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mLastMessageView.setText(spanRange);
                    } else {
                        mLastMessageView.setText(text);
                    }
                } else {
                    mLastMessageView.setText(text);
                }
                mLastMessageTimeView.setText(Utility.getTimeAgo(lastMessage.CreateDate));
            } else {
                mLastMessageView.setText("");
                mLastMessageTimeView.setText("");
            }
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
            public final TextView mVisibleNameView;
            public final TextView mLastMessageView;
            public final TextView mLastMessageTimeView;
            public Message message;

        public MessageViewHolder(View view) {
            super(view);
            mView = view;
            mVisibleNameView = (TextView) view.findViewById(R.id.tv_visible_name);
            mLastMessageView = (TextView) view.findViewById(R.id.tv_last_message);
            mLastMessageTimeView = (TextView) view.findViewById(R.id.tv_last_message_time);
        }

        public void bind(final Message message) {
            String visibleName = "";
            if (message != null) {
                // Type 0 is a direct message, named after the other party. That is To when this
                // user sent the message and From otherwise. Types 1 and 2 are looked up by To as a
                // group or channel. Any other type leaves the name empty.
                if (message.ConversationType == 0) {
                    String conversationId = message.From.contentEquals(UserInfo.myUserID) ? message.To : message.From;
                    visibleName = UserInfo.database.contactModel().getContactVisibleName(conversationId);
                } else if (message.ConversationType == 1) {
                    visibleName = UserInfo.database.groupModel().getGroupVisibleName(message.To);
                } else if (message.ConversationType == 2) {
                    visibleName = UserInfo.database.channelModel().getChannelVisibleName(message.To);
                }
                mVisibleNameView.setText(visibleName);
                mLastMessageView.setText(message.getNotificationText());
                mLastMessageTimeView.setText(Utility.getTimeAgo(message.CreateDate));
            } else {
                mVisibleNameView.setText("");
                mLastMessageView.setText("");
                mLastMessageTimeView.setText("");
            }

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelect(message);
                }
            });
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;

        public TitleViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view;
        }

        public void bind(String title) {
            tvTitle.setText(title);
        }
    }
}

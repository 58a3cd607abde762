/*
 * Supplies a RecyclerView with chat message rows, choosing a layout and holder for each message
 * from its type, delete status and sender. getItemViewType picks one of ten view types,
 * onCreateViewHolder inflates the matching row layout, and onBindViewHolder fills it in and
 * decides whether a group message shows its sender's name. Binding the first or last position also
 * asks the MessageListener to load newer or older messages, and the first request in each
 * direction can be skipped. Multi-select state lives in static fields, so every adapter instance
 * shares it.
 */
package com.quaberix.msgframework.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.baselibrary.utils.DeviceUtils;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.ui.chat.adapters.AudioMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.BaseMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.DeletedMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.InfoMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.MessageListener;
import com.quaberix.msgframework.ui.chat.adapters.ReceivedMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.SentMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.UnansweredCallMessageHolder;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {


    /**
     * Pixel size of 50dp; it is static and overwritten by every new adapter.
     */
    public static int leftImageDp;

    /**
     * Static and replaced with an empty map by every constructor, so entries last only until the
     * next adapter is created.
     */
    public static HashMap<String, Integer> colors = new HashMap<>();

    public List<Message> mMessageList;
    private Context mContext;

    /**
     * These values only need to be distinct, but getItemViewType and onCreateViewHolder must agree
     * on each one.
     */
    private static final int VIEW_TYPE_MESSAGE_INFO = 0;
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;
    private static final int VIEW_TYPE_MESSAGE_SENT_DELETED = 20;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_DELETED = 21;
    private static final int VIEW_TYPE_MESSAGE_SENT_AUDIO = 10;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_AUDIO = 11;
    private static final int VIEW_TYPE_MESSAGE_UNREAD = 50;
    private static final int VIEW_TYPE_MESSAGE_DATE_SEPERATOR = 30;
    private static final int VIEW_TYPE_MESSAGE_CALL = 40;

    /**
     * Static, so enabling selection through one adapter is seen by every adapter and outlives a
     * recreated adapter.
     */
    private static boolean selectionEnabled = false;
    private static List<String> selectedGUIDs;
    private final MessageListener messageListener;
    private boolean disableFirstBeforeLoad, disableFirstNextLoad;

    public boolean getSelectionEnabled() {
        return selectionEnabled;
    }

    public List<String> getSelectedGUIDs() {
        return selectedGUIDs;
    }

    /**
     * Enabling starts a new list holding only guid. Disabling keeps the old list, so
     * getSelectedGUIDs still returns the last selection afterwards. Every call triggers a full
     * rebind of the list.
     */
    public void setSelectionEnabled(boolean enabled, String guid) {
        selectionEnabled = enabled;
        if (enabled) {
            selectedGUIDs = new ArrayList<>();
            selectedGUIDs.clear();
            selectedGUIDs.add(guid);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips guid's membership and returns whether it is now selected. It needs selectedGUIDs
     * created by an earlier setSelectionEnabled(true, ...), since the list is null before that.
     * List.remove(Object) removes one matching entry.
     */
    public boolean toogleSelection(String guid) {
        if (selectedGUIDs.contains(guid)) {
            selectedGUIDs.remove(guid);
            return false;
        } else {
            selectedGUIDs.add(guid);
            return true;
        }
    }

    /**
     * Has the same precondition as toogleSelection: selection must have been enabled at least
     * once.
     */
    public boolean getSelection(String guid) {
        return selectedGUIDs.contains(guid);
    }

    /**
     * One argument seeds both disable flags, so it decides whether the first paging request in
     * each direction is suppressed.
     */
    public ChatAdapter(Context mContext, MessageListener messageListener, List<Message> mMessageList, boolean disableFirstBeforeLoad) {
        colors = new HashMap<>();
        this.mContext = mContext;
        this.mMessageList = mMessageList;
        leftImageDp = DeviceUtils.convertDpToPixels(mContext, 50);
        this.messageListener = messageListener;
        this.disableFirstBeforeLoad = disableFirstBeforeLoad;
        this.disableFirstNextLoad = disableFirstBeforeLoad;
    }

    @Override
    public int getItemCount() {
        return mMessageList != null ? mMessageList.size() : 0;
    }

    /**
     * Branch order matters. Info, unanswered call and date separator win over delete status, and
     * delete status wins over audio, so an own audio message deleted for everyone becomes
     * SENT_DELETED. A received message whose DeleteStatus is DELETED_ME matches no delete branch
     * and keeps its normal type.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = mMessageList.get(position);
        boolean ownMsg = message.fromMe();
        if (message.MessageType == Consts.MESSAGE_TYPE_INFO) {
            return VIEW_TYPE_MESSAGE_INFO;
        } else if (message.MessageType == Consts.MESSAGE_TYPE_UNANSWERED_CALL) {
            return VIEW_TYPE_MESSAGE_CALL;
        } else if (message.MessageType == Consts.MESSAGE_TYPE_DATE_SEPERATOR) {
            return VIEW_TYPE_MESSAGE_DATE_SEPERATOR;
        } else if (ownMsg && (message.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_ME || message.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_EVERYONE)) {
            return VIEW_TYPE_MESSAGE_SENT_DELETED;
        } else if (!ownMsg && message.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_EVERYONE) {
            return VIEW_TYPE_MESSAGE_RECEIVED_DELETED;
        } else if (ownMsg && message.MessageType == Consts.MESSAGE_TYPE_AUDIO) {
            return VIEW_TYPE_MESSAGE_SENT_AUDIO;
        } else if (!ownMsg && message.MessageType == Consts.MESSAGE_TYPE_AUDIO) {
            return VIEW_TYPE_MESSAGE_RECEIVED_AUDIO;
        } else if (message.MessageType == Consts.MESSAGE_TYPE_UNREAD) {
            return VIEW_TYPE_MESSAGE_UNREAD;
        } else if (ownMsg) {
            return VIEW_TYPE_MESSAGE_SENT;
        } else {
            return VIEW_TYPE_MESSAGE_RECEIVED;
        }
    }

    /**
     * Info, date separator and unread rows all use InfoMessageHolder with different layouts. Both
     * deleted types share DeletedMessageHolder, and both audio types share AudioMessageHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_MESSAGE_INFO) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_type_info, parent, false);
            return new InfoMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_CALL) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_type_unanswered_call, parent, false);
            return new UnansweredCallMessageHolder(view, messageListener);
        } else if (viewType == VIEW_TYPE_MESSAGE_DATE_SEPERATOR) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_type_date_seperator, parent, false);
            return new InfoMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_outgoing, parent, false);
            return new SentMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_incoming, parent, false);
            return new ReceivedMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_SENT_DELETED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_outgoing_deleted, parent, false);
            return new DeletedMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED_DELETED) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_incoming_deleted, parent, false);
            return new DeletedMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_SENT_AUDIO) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_outgoing_audio, parent, false);
            return new AudioMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED_AUDIO) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_incoming_audio, parent, false);
            return new AudioMessageHolder(view, messageListener, mContext);
        } else if (viewType == VIEW_TYPE_MESSAGE_UNREAD) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_message_type_unread, parent, false);
            return new InfoMessageHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            Message message = this.mMessageList.get(position);

            // Binding the last row calls onLoadMore with that message's CreateDate, and binding
            // row 0 calls onLoadNext; this repeats on every rebind of those rows. Each direction
            // skips its first trigger if its flag is set. With a single message, position 0 is
            // also the last, so only the onLoadMore branch runs.
            if (position == mMessageList.size() - 1) {
                Utility.log("loadbefore");
                if (disableFirstBeforeLoad) {
                    disableFirstBeforeLoad = false;
                } else {
                    messageListener.onLoadMore(message.CreateDate);
                }
            } else if (position == 0) {
                Utility.log("loadnext");
                if (disableFirstNextLoad) {
                    disableFirstNextLoad = false;
                } else {
                    messageListener.onLoadNext();
                }
            }

            // Sent deleted rows never show a sender name, so they are bound before the name is
            // worked out.
            if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_SENT_DELETED) {
                DeletedMessageHolder messageHolder = (DeletedMessageHolder) holder;
                messageHolder.message = message;
                messageHolder.tvTime.setText(Utility.convertDateToString(message.CreateDate, "HH:mm"));
                messageHolder.bindDeleted();
            } else {
                // In group conversations (ConversationType > 0) the name shows on the last row and
                // on any row whose next row has a different From or is an info message. For
                // example, if rows 3 and 4 share a sender and row 5 has another, row 3 hides the
                // name and row 4 shows it.
                boolean showName = false;
                if (message.ConversationType > 0 && position == mMessageList.size() - 1) {
                    //last message
                    showName = true;
                }
                if (position < mMessageList.size() - 1) {
                    if (message.ConversationType > 0) {
                        if (!mMessageList.get(position + 1).From.contentEquals(message.From) || mMessageList.get(position + 1).MessageType == Consts.MESSAGE_TYPE_INFO) {
                            showName = true;
                        }
                    }
                }

                if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_RECEIVED_DELETED) {
                    DeletedMessageHolder messageHolder = (DeletedMessageHolder) holder;
                    messageHolder.message = message;
                    messageHolder.bind(showName, false);
                    messageHolder.bindDeleted();
                    messageHolder.tvTime.setText(Utility.convertDateToString(message.CreateDate, "HH:mm"));
                } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_SENT_AUDIO) {
                    ((AudioMessageHolder) holder).bind(message);
                } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_RECEIVED_AUDIO) {
                    AudioMessageHolder messageHolder = (AudioMessageHolder) holder;
                    messageHolder.bind(message);
                    // Received audio is bound twice: first the message content, then the name flag
                    // through the showName overload.
                    messageHolder.bind(showName, false);
                } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_INFO || holder.getItemViewType() == VIEW_TYPE_MESSAGE_DATE_SEPERATOR || holder.getItemViewType() == VIEW_TYPE_MESSAGE_UNREAD) {
                    ((InfoMessageHolder) holder).bind(message);
                } else if (holder.getItemViewType() == VIEW_TYPE_MESSAGE_CALL) {
                    ((UnansweredCallMessageHolder) holder).bind(message);
                } else {
                    // Only SENT and RECEIVED reach here, because every other type was handled
                    // above.
                    BaseMessageHolder messageHolder = (BaseMessageHolder) holder;
                    messageHolder.message = message;

                    switch (messageHolder.getItemViewType()) {
                        case VIEW_TYPE_MESSAGE_SENT:
                            ((SentMessageHolder) messageHolder).bind();
                            break;
                        case VIEW_TYPE_MESSAGE_RECEIVED:
                            ((ReceivedMessageHolder) messageHolder).bind(showName);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while binding is logged and swallowed, so a row can be left partly bound
            // instead of the list crashing.
            e.printStackTrace();
        }
    }
}

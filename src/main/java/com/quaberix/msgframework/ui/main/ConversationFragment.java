/*
 * Shows one sorted list of one-to-one conversations, groups and channels and handles the actions
 * on them. Three live queries fill separate lists, and each change reruns updateConversations.
 * That method attaches each item's last message since its clear date, sorts everything and hands
 * the list to the adapter on the main thread. A long press opens a menu for pin, mute, ringtone or
 * multi-select. The selection bar's dialog then deletes or clears the selected items locally and
 * reports each one to the socket. Choosing an item or a message sets ChatActivity's static
 * conversationType and uniqueID before starting it.
 */
package com.quaberix.msgframework.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.utils.AlertUtil;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.manager.MuteManager;
import com.quaberix.msgframework.manager.PinManager;
import com.quaberix.msgframework.manager.RingToneForUserManager;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.main.adapters.ConversationAdapter;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ConversationFragment extends Fragment implements ConversationAdapter.ConversationListListener {
    /**
     * Static flags: isOpen is true only between onResume and onPause, and instance is set in
     * onCreateView and cleared in onDestroyView.
     */
    public static boolean isOpen = false;
    public static ConversationFragment instance = null;
    private ConversationAdapter adapter;
    private RecyclerView recyclerView;
    private EditText etSearch;

    private RelativeLayout rlTopBarDelete;
    private ImageButton btnBackDelete;
    private TextView tvDeleteCount;
    private ImageButton btnDeleteMessages;

    /**
     * Each list stays null until its observer's first delivery, and updateConversations does
     * nothing until all three are set.
     */
    private List<Group> groups;
    private List<Conversation> conversations;
    private List<Channel> channels;

    /**
     * Holds the item last long-pressed, because the ringtone picker's result arrives later in
     * onActivityResult with no item attached.
     */
    private BaseConversation chosenLastConversation;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so that a recreated view waits for fresh deliveries from all three queries before
        // building the list. The observers are bound to the view's lifecycle, so they stop when
        // the view is destroyed.
        groups = null;
        conversations = null;
        channels = null;
        UserInfo.database.groupModel().getAllGroups().observe(this.getViewLifecycleOwner(), new Observer<List<Group>>() {
            @Override
            public void onChanged(List<Group> groups) {
                ConversationFragment.this.groups = groups;
                updateConversations();
            }
        });
        UserInfo.database.conversationModel().getAllConversations().observe(this.getViewLifecycleOwner(), new Observer<List<Conversation>>() {
            @Override
            public void onChanged(List<Conversation> conversations) {
                ConversationFragment.this.conversations = conversations;
                updateConversations();
            }
        });
        UserInfo.database.channelModel().getAllChannels().observe(this.getViewLifecycleOwner(), new Observer<List<Channel>>() {
            @Override
            public void onChanged(List<Channel> channels) {
                ConversationFragment.this.channels = channels;
                updateConversations();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_conversation, container, false);
        recyclerView = v.findViewById(R.id.rv_conversation);
        recyclerView.setHasFixedSize(true);
        adapter = new ConversationAdapter(getContext(), this, this);
        recyclerView.setAdapter(adapter);

        etSearch = v.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatcher);

        btnBackDelete = v.findViewById(R.id.btn_back_delete);
        tvDeleteCount = v.findViewById(R.id.tvDeleteCount);
        rlTopBarDelete = v.findViewById(R.id.rl_top_bar_delete);
        btnDeleteMessages = v.findViewById(R.id.btn_top_bar_delete);
        initTopBarDelete();

        // Hidden when adding conversations is disabled in Config; the click listener is attached
        // either way.
        v.findViewById(R.id.tv_new_group).setVisibility(Config.isAddNewConversationEnabled ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.tv_new_group).setOnClickListener(newGroup);

        // Set only after the views and adapter exist.
        instance = this;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOpen = true;
        // Refreshes last messages on every return to the screen; it returns early until all three
        // lists have loaded.
        updateConversations();
        // Keeps the keyboard hidden when the screen appears, even though the search box can take
        // focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        isOpen = false;
    }

    @Override
    public void onDestroyView() {
        // Cleared only if it still points here, so a newer fragment that has already set instance
        // is not wiped.
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    /**
     * The back button leaves multi-select and hides the bar. The delete button shows the selection
     * count and offers three choices: delete, clear or cancel, and cancel has no listener.
     */
    private void initTopBarDelete() {
        btnBackDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.setSelectionEnabled(false, null);
                rlTopBarDelete.setVisibility(View.GONE);
            }
        });
        btnDeleteMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertUtil.showAlert(getActivity(), false, adapter.getSelectionCount() + " sohbeti silmek/temizlemek istediğinizden emin misiniz?", null, "Sil", actionDelete, "Temizle", actionClear, "Vazgeç", null);
            }
        });
    }

    /**
     * Deletes each selected item locally up to its last message's CreateDate, or up to now when it
     * has no last message. It then sends clear_chat with isRemove true and turns multi-select off.
     */
    DialogInterface.OnClickListener actionDelete = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            List<BaseConversation> selectedConversations = adapter.getSelectedConversations();
            for (BaseConversation bc : selectedConversations) {
                Date now = new Date();
                Date lastMessageDate = now;
                if (bc.lastMessage != null) {
                    lastMessageDate = bc.lastMessage.CreateDate;
                }
                bc.deleteConversation(lastMessageDate);
                clearChat(bc, true);
            }
            adapter.setSelectionEnabled(false, null);
            rlTopBarDelete.setVisibility(View.GONE);
        }
    };

    /**
     * Works like actionDelete, but clears messages up to that date and keeps the item; clear_chat
     * is sent with isRemove false.
     */
    DialogInterface.OnClickListener actionClear = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            List<BaseConversation> selectedConversations = adapter.getSelectedConversations();
            for (BaseConversation bc : selectedConversations) {
                Date now = new Date();
                Date lastMessageDate = now;
                if (bc.lastMessage != null) {
                    lastMessageDate = bc.lastMessage.CreateDate;
                }
                bc.clearMessages(lastMessageDate);
                clearChat(bc, false);
            }
            adapter.setSelectionEnabled(false, null);
            rlTopBarDelete.setVisibility(View.GONE);
        }
    };

    /**
     * Debounces search: each edit cancels the pending search and reposts it 300 ms later.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            MessageApplication.mainHandler.removeCallbacks(searchRunnable);
            MessageApplication.mainHandler.postDelayed(searchRunnable, 300);
        }
    };

    /**
     * Reads the box when it runs, not when it was posted, so the last text typed is the one used.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String searchText = etSearch.getText().toString();
            adapter.filter(searchText);
        }
    };

    /**
     * Opens the contact picker, where a contact starts a chat or the user can create a group.
     */
    private View.OnClickListener newGroup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Returns early until the adapter and all three lists exist. For each item it synchronously
     * loads the latest message newer than its clearDate, using the epoch (new Date(0)) when it was
     * never cleared, so every message counts. Channels use the group query with their ChannelID.
     * The merged list is sorted by BaseConversation's natural order.
     */
    public void updateConversations() {
        if (adapter == null || groups == null || conversations == null || channels == null) {
            return;
        }
        List<BaseConversation> allConversation = new ArrayList<>();
        for (Conversation conversation : conversations) {
            Date clearDate = conversation.clearDate != null ? conversation.clearDate : new Date(0);
            conversation.lastMessage = UserInfo.database.messageModel().getLastMessageInConversation(conversation.ConversationID, clearDate);
        }
        for (Group group : groups) {
            Date clearDate = group.clearDate != null ? group.clearDate : new Date(0);
            group.lastMessage = UserInfo.database.messageModel().getLastMessageInGroup(group.GroupID, clearDate);
        }
        for (Channel channel : channels) {
            Date clearDate = channel.clearDate != null ? channel.clearDate : new Date(0);
            channel.lastMessage = UserInfo.database.messageModel().getLastMessageInGroup(channel.ChannelID, clearDate);
        }
        allConversation.addAll(conversations);
        allConversation.addAll(groups);
        allConversation.addAll(channels);
        Collections.sort(allConversation);
        // The parsers call this on the socket thread: the adapter's list changes on the main thread only.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sets the list, then reapplies the box's current text so a refresh keeps an
                // active search.
                adapter.setConversations(allConversation);
                adapter.filter(etSearch.getText().toString());
            }
        });
    }

    /**
     * When the count reaches zero, the adapter leaves multi-select and the bar hides; otherwise
     * the bar shows the count.
     */
    @Override
    public void onMultiSelectChanged() {
        int selectionCount = adapter.getSelectionCount();
        if (selectionCount == 0) {
            adapter.setSelectionEnabled(false, null);
        }
        if (selectionCount > 0) {
            tvDeleteCount.setText(selectionCount + " Sohbet Seçili");
            rlTopBarDelete.setVisibility(View.VISIBLE);
        } else {
            rlTopBarDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the item's type to a code: 0 for a Conversation, 1 for a Group and 2 for a Channel,
     * with that item's ID as uniqueID. Both values are static, so they are set before
     * startActivity.
     */
    @Override
    public void onSelect(final BaseConversation conversation) {
        if (conversation instanceof Group) {
            ChatActivity.conversationType = 1;
            ChatActivity.uniqueID = ((Group) conversation).GroupID;
        } else if (conversation instanceof Conversation) {
            ChatActivity.conversationType = 0;
            ChatActivity.uniqueID = ((Conversation) conversation).ConversationID;
        } else if (conversation instanceof Channel) {
            ChatActivity.conversationType = 2;
            ChatActivity.uniqueID = ((Channel) conversation).ChannelID;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLongSelect(final BaseConversation conversation, View view) {
        // Ignored while multi-select is on, so a long press there does not open the menu.
        if (adapter.getSelectionEnabled()) {
            return;
        }
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(R.menu.conversation);
        // Stored before the menu shows so the ringtone result can be matched to this item.
        chosenLastConversation = conversation;
        Menu menu = popup.getMenu();
        // When the feature is on, only one of pin or unpin shows, matching the current state; when
        // it is off, both hide. Mute and unmute follow the same rule below.
        if (Config.pinEnabled) {
            boolean isPinned = PinManager.isPinned(conversation);
            menu.findItem(R.id.conversation_pin).setVisible(!isPinned);
            menu.findItem(R.id.conversation_unpin).setVisible(isPinned);
        } else {
            menu.findItem(R.id.conversation_pin).setVisible(false);
            menu.findItem(R.id.conversation_unpin).setVisible(false);
        }
        if (Config.muteEnabled) {
            boolean isMuted = conversation.isMuted();
            menu.findItem(R.id.conversation_mute).setVisible(!isMuted);
            menu.findItem(R.id.conversation_unmute).setVisible(isMuted);
        } else {
            menu.findItem(R.id.conversation_mute).setVisible(false);
            menu.findItem(R.id.conversation_unmute).setVisible(false);
        }
        if (!Config.ringtoneEnabled) {
            menu.findItem(R.id.conversation_ringtone).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Clear and delete both just enter multi-select with this item preselected. Which
                // action happens is chosen later in the selection bar's dialog.
                if (itemId == R.id.conversation_clear) {
                    adapter.setSelectionEnabled(true, conversation);
                    rlTopBarDelete.setVisibility(View.VISIBLE);
                    return true;
                } else if (itemId == R.id.conversation_delete_conversation) {
                    adapter.setSelectionEnabled(true, conversation);
                    rlTopBarDelete.setVisibility(View.VISIBLE);
                    return true;
                } else if (itemId == R.id.conversation_pin) {
                    PinManager.addPin(conversation);
                    return true;
                } else if (itemId == R.id.conversation_unpin) {
                    PinManager.removePin(conversation);
                    return true;
                } else if (itemId == R.id.conversation_mute) {
                    onMute(conversation, view);
                    return true;
                } else if (itemId == R.id.conversation_unmute) {
                    MuteManager.unmute(conversation);
                    return true;
                } else if (itemId == R.id.conversation_ringtone) {
                    // Opens the picker with the item's current ringtone path preselected.
                    openRingToneScreen(conversation.ringTonePath);
                    return true;
                } else {
                    return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Second menu for the mute length: 8 hours maps to option 0, 1 week to 1 and 1 year to 2.
     */
    private void onMute(final BaseConversation conversation, View view) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.inflate(R.menu.mute);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.mute_8_hours) {
                    mute(conversation, 0);
                    return true;
                } else if (itemId == R.id.mute_1_week) {
                    mute(conversation, 1);
                    return true;
                } else if (itemId == R.id.mute_1_year) {
                    mute(conversation, 2);
                    return true;
                } else {
                    return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Mutes until now plus a span: 0 adds 8 hours, 1 adds 7 days, 2 adds one year and 3 adds one
     * minute. For example, option 0 chosen at 10:00 mutes until 18:00 the same day. Any other code
     * adds nothing, so the mute ends at the current time.
     */
    private void mute(BaseConversation conversation, int option) {
        Calendar muteTill = Calendar.getInstance();
        switch (option) {
            case 0:
                muteTill.add(Calendar.HOUR, 8);
                break;
            case 1:
                muteTill.add(Calendar.DATE, 7);
                break;
            case 2:
                muteTill.add(Calendar.YEAR, 1);
                break;
            case 3:
                muteTill.add(Calendar.MINUTE, 1);
                break;
        }
        MuteManager.mute(conversation, muteTill.getTime());
    }

    /**
     * Sends a clear_chat "set" message to the socket. A channel is sent with its ChannelID and
     * isGroup true, like a group.
     */
    public void clearChat(BaseConversation conversation, boolean isDelete) {
        // For a subtype other than these three, id stays empty and isGroup stays false.
        String id = "";
        boolean isGroup = false;
        if (conversation instanceof Group) {
            id = ((Group) conversation).GroupID;
            isGroup = true;
        } else if (conversation instanceof Conversation) {
            id = ((Conversation) conversation).ConversationID;
            isGroup = false;
        } else if (conversation instanceof Channel) {
            id = ((Channel) conversation).ChannelID;
            isGroup = true;
        }
        // ClearDate is the last message's CreateDate, or now when there is no last message or its
        // date is null. It is formatted with the shared GsonDateFormatAdapter format.
        Date now = new Date();
        Date lastMessageDate = now;
        if (conversation.lastMessage != null && conversation.lastMessage.CreateDate != null) {
            lastMessageDate = conversation.lastMessage.CreateDate;
        }
        // Deleting group "g1", for example, sends Type "set", Task "clear_chat", UniqueID "g1",
        // isRemove true and isGroup true.
        JsonObject clearChatMessage = new JsonObject();
        clearChatMessage.addProperty("Type", "set");
        clearChatMessage.addProperty("Task", "clear_chat");
        clearChatMessage.addProperty("From", UserInfo.myUserID);
        clearChatMessage.addProperty("UniqueID", id);
        clearChatMessage.addProperty("ClearDate", GsonDateFormatAdapter.sdf.format(lastMessageDate));
        clearChatMessage.addProperty("isRemove", isDelete);
        clearChatMessage.addProperty("isGroup", isGroup);
        String jsonMessage = clearChatMessage.toString();
        UserInfo.sendToSocket(jsonMessage);
    }

    /**
     * Opens the chat that holds the chosen message. Type 0 uses its ConversationID, while types 1
     * and 2 use its To field as the group or channel ID. The message ID is passed as the
     * waitingMessageID extra.
     */
    @Override
    public void onSelect(Message message) {
        ChatActivity.conversationType = message.ConversationType;
        if (message.ConversationType == 0) {
            ChatActivity.uniqueID = message.ConversationID;
        } else if (message.ConversationType == 1) {
            ChatActivity.uniqueID = message.To;
        } else if (message.ConversationType == 2) {
            ChatActivity.uniqueID = message.To;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("waitingMessageID", message.MessageID);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns when there is no data or the pick was not confirmed, so nothing is sent.
        if (data == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // RING_TONE_SCREEN_REQUEST_CODE is the request code used in openRingToneScreen.
            case RingToneForUserManager.RING_TONE_SCREEN_REQUEST_CODE: {
                // Pairs the picked URI with chosenLastConversation, the item long-pressed before
                // the picker opened.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                RingToneForUserManager.sendRingToneForUser(chosenLastConversation, uri);
                break;
            }
        }
    }

    /**
     * Opens the system ringtone picker with the current tone as both the preselected entry and the
     * default. The silent option is hidden, and the result comes back through onActivityResult
     * under RING_TONE_SCREEN_REQUEST_CODE.
     */
    private void openRingToneScreen(String ringToneUriString) {
        Uri oldUri = RingToneForUserManager.getUri(ringToneUriString);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Bildirim Sesi");
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, oldUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, oldUri);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(intent, RingToneForUserManager.RING_TONE_SCREEN_REQUEST_CODE);
    }
}

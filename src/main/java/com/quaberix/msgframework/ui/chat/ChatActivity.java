/*
 * Runs the chat screen for a single one-to-one conversation, group or channel, chosen by the
 * static conversationType and uniqueID fields before the activity starts. Room LiveData observers
 * deliver the chat record, and the first delivery triggers a one-time load of messages from the
 * local database into the ChatAdapter's list. That list is kept newest-first, with index 0 drawn
 * at the bottom of a reversed RecyclerView. Older pages are appended at the end, and newer
 * messages are inserted at index 0, with date separator rows between days and the list capped at
 * 100 rows. Text, voice, media, file and contact messages all go through sendMessage, which stores
 * the message locally, writes it to the socket and shows it. Update methods called from other
 * threads post their list changes to the main handler.
 */
package com.quaberix.msgframework.ui.chat;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.utils.AlertUtil;
import com.quaberix.baselibrary.utils.BitmapUtil;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.GroupContactWriting;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.socket.BaseParser;
import com.quaberix.msgframework.socket.ResultParser;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.ui.chat.adapters.AudioMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.MessageListener;
import com.quaberix.msgframework.ui.chat.adapters.swipe.MessageSwipeController;
import com.quaberix.msgframework.ui.chat.adapters.swipe.SwipeControllerActions;
import com.quaberix.msgframework.ui.chat.forward.ForwardActivity;
import com.quaberix.msgframework.ui.chat.media.ChatMediaActivity;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements MessageListener so the adapter and its view holders can call back for replies,
 * forwarding, media playback and sending. Implements BaseParser.UpdateListener to react to role
 * updates while the screen is in the foreground.
 */
public class ChatActivity extends BaseActivity implements LifecycleOwner, MessageListener, BaseParser.UpdateListener, ChatMediaActivity.ChatMediaListener {
    /**
     * Static and read by loadPage in onCreate, so it has to be set before the activity starts; any
     * value other than 0, 1 or 2 loads nothing.
     */
    public static int conversationType;//0 -> Conversation, 1-> GroupChat, 2-> Channel
    /**
     * Set to true in onResume and false in onPause, so it reflects whether a chat screen is in the
     * foreground rather than whether one exists.
     */
    public static boolean isOpen; // sohbet ekranı açık mı
    /**
     * Key used for database lookups, notification matching, role lookups, the seen-status update
     * and history requests, for whichever chat type is active.
     */
    public static String uniqueID;// [GroupID , ConversationID, ChannelID]
    /**
     * Assigned in onCreate and returned by getInstance, so it refers to the most recently created
     * chat screen.
     */
    private static ChatActivity instance;
    /**
     * At most one of conversation, group and channel is filled, by the observer matching
     * conversationType; each is replaced on every LiveData emission.
     */
    private Conversation conversation;
    private Group group;
    private Channel channel;
    private ImageButton btnBack;
    private ImageView ivConversation;
    private TextView tvConversationName;
    private TextView tvConversationInfo;
    private RecyclerView recyclerView;
    /**
     * Not final: addNewMessagesBackward replaces it with a new ChatAdapter on a clearing load, so
     * callers should go through getAdapter rather than keep an old reference.
     */
    private ChatAdapter adapter;
    public SwipeRefreshLayout swipe;
    public EditText etMessage;
    private ImageButton btnSend;
    /**
     * Page size for every local query, both before and after a given date.
     */
    private final static int LIMIT = 20;
    /**
     * Upper bound on rows kept in the adapter list; checkMessageLimit trims anything above it
     * after each insertion.
     */
    private final static int MAX_LIMIT = 100;
    /**
     * True until the first observer emission runs the one-time setup; while true, onResume skips
     * its refresh because no messages have been loaded yet.
     */
    private boolean first = true;
    /**
     * Message to centre the first load on; it comes from the intent or from checkUnreadMessages
     * and is reset to empty once loadMessagesToMessageID has shown it.
     */
    private String waitingMessageID = "";
    private TextView tvRemoved;
    private RelativeLayout rlReply;
    private TextView tvReplyTitle;
    private TextView tvReplyMessage;
    private ImageView ivReplyClose;
    private ImageView btnVoiceRecord;
    private RelativeLayout rlVoiceRecord;
    private ImageView ivAnimation;
    private ImageButton btnVoiceRecordSend;
    private TextView tvVoiceRecordCancel;
    private ImageButton btnBackDeleteForward;
    private RelativeLayout rlTopBarDeleteForward;
    private ImageButton btnDeleteMessages;
    private ImageButton btnForwardMessages;
    private ImageButton btnVideoCall;
    private ImageButton btnAudioCall;
    private TextView tvDeleteForwardCount;
    private ImageView ivBottom;
    /**
     * Used by clearNotifications to remove this chat's status bar notifications when the screen
     * resumes.
     */
    private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Set before anything else so that code reaching the activity through getInstance during
        // setup already sees this screen.
        instance = this;
        notificationManager = (NotificationManager) UserInfo.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // May be null when the extra is absent; isWaiting and checkUnreadMessages treat null the
        // same as an empty string.
        waitingMessageID = getIntent().getStringExtra("waitingMessageID");
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        ivConversation = (ImageView) findViewById(R.id.iv_conversation_image);
        tvConversationName = (TextView) findViewById(R.id.tv_conversation_name);
        tvConversationInfo = (TextView) findViewById(R.id.tv_conversation_info);
        btnVideoCall = (ImageButton) findViewById(R.id.btn_video_call);
        btnAudioCall = (ImageButton) findViewById(R.id.btn_audio_call);
        // Wires the selection-mode top bar whose delete and forward buttons act on the adapter's
        // selected message IDs.
        initTopBarDeleteForward();
        ivBottom = (ImageView) findViewById(R.id.ivBottom);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        recyclerView = (RecyclerView) findViewById(R.id.rv_chat);
        // Starts with an empty list, so the first load goes through the clearing path, which
        // builds a fresh adapter around the loaded rows.
        adapter = new ChatAdapter(this, this, new ArrayList<Message>(), false);
        adapter.setSelectionEnabled(false, null);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reversed layout draws position 0 at the bottom, which is why the newest message lives at
        // index 0 and older pages are appended at the end of the list.
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With the reversed layout, canScrollVertically(1) is true when newer rows lie
                    // below the viewport, so the jump-to-bottom arrow shows only when the newest
                    // message is off screen.
                    if (recyclerView.canScrollVertically(1)) {
                        ivBottom.setVisibility(View.VISIBLE);
                    } else {
                        ivBottom.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Pull-to-refresh asks for older messages; getBeforeDate returns the CreateDate of the
        // oldest row loaded, or the current time when the list is empty.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final Date date = getBeforeDate();
                onLoadMore(date);
            }
        });
        // A swipe on a row turns that row's message into the pending reply, read by position from
        // the current adapter list.
        SwipeControllerActions mSwipeControllerActions = new SwipeControllerActions() {
            @Override
            public void showReplyUI(int position) {
                onReply(adapter.mMessageList.get(position));
            }
        };
        MessageSwipeController swipeController = new MessageSwipeController(this, mSwipeControllerActions);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // MediaPlayerHelper receives the RecyclerView and the adapter built above; audio rows
        // reach it through startMp, pauseMp and resumeMp.
        mph = new MediaPlayerHelper(this, recyclerView, adapter);
        etMessage = (EditText) findViewById(R.id.et_message);
        btnSend = (ImageButton) findViewById(R.id.btn_send);
        tvRemoved = (TextView) findViewById(R.id.tv_removed);
        rlReply = (RelativeLayout) findViewById(R.id.rlReply);
        tvReplyTitle = (TextView) findViewById(R.id.tvReplyTitle);
        tvReplyMessage = (TextView) findViewById(R.id.tvReplyMessage);
        ivReplyClose = (ImageView) findViewById(R.id.ivReplyClose);
        // Clearing replyMessage here means the next sendMessage attaches no reply.
        ivReplyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyMessage = null;
                rlReply.setVisibility(View.GONE);
            }
        });
        // Hooks up the attachment panel; the send button and text watcher are only wired later, by
        // setBottom, after the first data load.
        setBtnAdd();
        btnVoiceRecord = (ImageView) findViewById(R.id.btn_voice_record);
        ivAnimation = (ImageView) findViewById(R.id.iv_animation);
        rlVoiceRecord = (RelativeLayout) findViewById(R.id.rl_voice_record);
        btnVoiceRecordSend = (ImageButton) findViewById(R.id.btn_voice_record_send);
        tvVoiceRecordCancel = (TextView) findViewById(R.id.tv_voice_record_cancel);
        setBtnVoiceRecord();
        // Called last because the observers it registers update views that must already be found
        // above.
        loadPage();
    }

    //Sohbet, Grup veya Kanalın açılması
    public void loadPage() {
        // Reset so the next observer emission repeats the one-time load; an unrecognised
        // conversationType registers no observer and the screen stays empty.
        first = true;
        if (conversationType == 0) {
            loadConversation();
        } else if (conversationType == 1) {
            loadGroupChat();
        } else if (conversationType == 2) {
            loadChannel();
        }
    }


    //Sohbet açık mı
    public static boolean isOpen(String uniqueID) {
        // Without this check contentEquals would run on a null static ID; for example, with
        // ChatActivity.uniqueID "a" and isOpen true, isOpen("a") is true and isOpen("b") is false.
        if (ChatActivity.uniqueID == null) {
            return false;
        } else {
            return isOpen && uniqueID.contentEquals(ChatActivity.uniqueID);
        }
    }

    //Sohbet instanceını al
    public static ChatActivity getInstance() {
        return instance;
    }

    //Profile resmi tıklandığında
    public void onProfileImageClick(View view) {
        // Chooses the photo field of the active chat type; when the value is not valid by
        // Utility.isValid, the tap does nothing.
        String pic = null;
        if (conversationType == 0) {
            pic = conversation.PhotoURL;
        } else if (conversationType == 1) {
            pic = group.PhotoURL;
        } else if (conversationType == 2) {
            pic = channel.PhotoURL;
        }
        if (Utility.isValid(pic)) {
            String picURL = Utility.getProfileURLString(pic);
            ArrayList<String> filePaths = new ArrayList<>();
            filePaths.add(picURL);
            // ChatMediaActivity is configured through static fields, so they are all set before
            // startActivity; type 3 is used for this profile-photo view.
            ChatMediaActivity.type = 3;
            ChatMediaActivity.filePaths = filePaths;
            ChatMediaActivity.listener = this;
            ChatMediaActivity.isCamera = false;
            Intent intent = new Intent(ChatActivity.this, ChatMediaActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume because group membership or channel admin lists may have
        // changed while the screen was hidden.
        setRole();
        if (!first) {
            // After the first load, fetches rows newer than the top message and reloads
            // sent-message statuses that may have changed while paused.
            onLoadNext();
            updateVisibleMessageStatusses();
        }
        // Paired with removeListener in onPause, so role updates only arrive while the screen is
        // in the foreground.
        BaseParser.addListener(this);
        isOpen = true;
        // Runs after isOpen is set, which removes notifications for this chat once it is visible.
        clearNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseParser.removeListener(this);
        isOpen = false;
    }

    @Override
    public void onUpdate(BaseParser.UpdateType type) {
        // Only ROLE updates are handled; every other update type is ignored by this screen.
        switch (type) {
            case ROLE:
                setRole();
                break;
        }
    }

    private void clearNotifications() {
        // getActiveNotifications exists only from API 23, so older devices keep their
        // notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] barnotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification sbn : barnotifications) {
                // Matches by substring, so any notification whose group key contains the chat ID
                // is cancelled, whatever else the key contains.
                if (sbn.getGroupKey().contains(ChatActivity.uniqueID)) {
                    notificationManager.cancel(sbn.getId());
                }
            }
        }
    }

    //Local storageden mesaj ilk kez yükleme
    private boolean loadNextMessagesFromLocalStorage(boolean clear) {
        // Clearing first makes getBeforeDate return the current time, so the query returns the
        // newest page instead of the page before the oldest loaded row.
        if (clear) {
            adapter.mMessageList.clear();
        }
        // Stays an empty list if the chat object for the current type has not arrived yet, in
        // which case the method returns false without touching the adapter.
        List<Message> messages = new ArrayList<>();
        Date date = getBeforeDate();
        if (conversationType == 0 && conversation != null) {
            // When the chat has a clearDate, the overload with two dates restricts the page to
            // messages after the clear, so cleared history is not shown again.
            if (conversation.clearDate == null) {
                messages = UserInfo.database.messageModel().getMessagesInConversation(conversation.ConversationID, date, LIMIT);
            } else {
                messages = UserInfo.database.messageModel().getMessagesInConversation(conversation.ConversationID, conversation.clearDate, date, LIMIT);
            }
        } else if (conversationType == 1 && group != null) {
            if (group.clearDate == null) {
                messages = UserInfo.database.messageModel().getMessagesInGroupChat(group.GroupID, date, LIMIT);
            } else {
                messages = UserInfo.database.messageModel().getMessagesInGroupChat(group.GroupID, group.clearDate, date, LIMIT);
            }
        } else if (conversationType == 2 && channel != null) {
            // Channels reuse the group-chat queries, keyed by ChannelID.
            if (channel.clearDate == null) {
                messages = UserInfo.database.messageModel().getMessagesInGroupChat(channel.ChannelID, date, LIMIT);
            } else {
                messages = UserInfo.database.messageModel().getMessagesInGroupChat(channel.ChannelID, channel.clearDate, date, LIMIT);
            }
        }
        // The true result tells onLoadMore that local data was found, so no server history request
        // is needed.
        if (messages.size() > 0) {
            addNewMessagesBackward(messages, clear, null);
            return true;
        }
        return false;
    }

    //Okunmamış mesajların tamamının ekranda çizilmesi
    public void loadMessagesToMessageID() {
        try {
            // Does nothing unless a target message is pending; isWaiting applies the same test.
            if (waitingMessageID == null || waitingMessageID.length() == 0) {
                return;
            }
            Message message = UserInfo.database.messageModel().getMessageById(waitingMessageID);
            // If the target message is not in the local database, the load ends here and
            // waitingMessageID stays set.
            if (message == null) {
                return;
            }
            // Builds a window of up to LIMIT rows on each side of the target message, plus an
            // optional unread marker row.
            List<Message> messagesBefore = new ArrayList<>();
            List<Message> messagesAfter = new ArrayList<>();
            List<Message> messages = new ArrayList<>();
            if (conversationType == 0) {
                messagesBefore = UserInfo.database.messageModel().getMessagesInConversation(conversation.ConversationID, message.CreateDate, LIMIT);
                messagesAfter = UserInfo.database.messageModel().getMessagesInConversationAfter(conversation.ConversationID, message.CreateDate, LIMIT);
            } else if (conversationType == 1) {
                messagesBefore = UserInfo.database.messageModel().getMessagesInGroupChat(group.GroupID, message.CreateDate, LIMIT);
                messagesAfter = UserInfo.database.messageModel().getMessagesInGroupChatAfter(group.GroupID, message.CreateDate, LIMIT);
            } else if (conversationType == 2) {
                messagesBefore = UserInfo.database.messageModel().getMessagesInGroupChat(channel.ChannelID, message.CreateDate, LIMIT);
                messagesAfter = UserInfo.database.messageModel().getMessagesInGroupChatAfter(channel.ChannelID, message.CreateDate, LIMIT);
            }
            if (messagesBefore.size() > 0) {
                // Trace with before rows [b1, b2] and after rows [a1, a2]: the list becomes [b2,
                // b1, marker, m, a1, a2] and, after the final reverse, [a2, a1, m, marker, b2,
                // b1]. That is newest-first when the before query returns newest-first and the
                // after query oldest-first.
                Collections.reverse(messagesBefore);
                messages.addAll(messagesBefore);
            }
            // Scroll target for addNewMessagesBackward: the marker row when one is added,
            // otherwise the target message itself.
            String removedID = waitingMessageID;
            if (hasUnreadMessages) {
                // Synthetic row rendered by type MESSAGE_TYPE_UNREAD; its random ID only has to be
                // unique so it can be found again as the scroll target.
                Message unreadMessage = new Message();
                unreadMessage.MessageType = Consts.MESSAGE_TYPE_UNREAD;
                unreadMessage.MessageID = UUID.randomUUID().toString();
                unreadMessage.From = "";
                unreadMessage.Body = unreadMessagesCount + " YENİ MESAJ";
                removedID = unreadMessage.MessageID;
                // Taking the target's date keeps the marker on the same day, so no date separator
                // is inserted between it and the target.
                unreadMessage.CreateDate = message.CreateDate;
                messages.add(unreadMessage);
            }
            messages.add(message);
            messages.addAll(messagesAfter);
            if (messages.size() > 0) {
                Collections.reverse(messages);
                addNewMessagesBackward(messages, true, removedID);
                // Cleared only once rows were handed over, so isWaiting is false for later loads.
                waitingMessageID = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Yeni mesaj eklendiğinde
    public void addNewMessage(final Message newMessage) {
        // Posted to the main handler because callers may be on socket or database threads and the
        // adapter list is only changed on the main thread.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the user has scrolled away from the newest rows, the message is not
                    // inserted at all, which leaves the scroll position alone; it shows up on a
                    // later reload such as onLoadNext or the jump-to-bottom button.
                    if (recyclerView.canScrollVertically(1)) {
                        return;
                    }
                    adapter.mMessageList.add(0, newMessage);
                    adapter.notifyItemInserted(0);
                    // Checked again after the insert so the view follows the new row only when the
                    // bottom is still in view.
                    if (!recyclerView.canScrollVertically(1)) {
                        recyclerView.smoothScrollToPosition(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Mesaj güncellendiğinde (mesaj yıldızlandı, silinme statusde değişim gibi)
    public void updateMessage(final Message updateMessage) {
        // Replaces only the first row whose MessageID matches with the object passed in, and
        // notifies that single position; nothing happens if no loaded row matches.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> mMessageList = adapter.mMessageList;
                    for (int i = 0; i < mMessageList.size(); i++) {
                        Message message = mMessageList.get(i);
                        if (updateMessage.MessageID.equals(message.MessageID)) {
                            mMessageList.remove(i);
                            mMessageList.add(i, updateMessage);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Mesajın statusünün değiştiği (İletildi, görüldü gibi) anlamına gelir
    //Bir mesaj için statü güncelleme
    public void updateMessageStatus(final String guid) {
        // Unlike updateMessage, the replacement row is read back from the database by ID, so it
        // carries the latest stored status.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> mMessageList = adapter.mMessageList;
                    for (int i = 0; i < mMessageList.size(); i++) {
                        Message message = mMessageList.get(i);
                        if (guid.equals(message.MessageID)) {
                            mMessageList.remove(i);
                            mMessageList.add(i, UserInfo.database.messageModel().getMessageById(message.MessageID));
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Mesajın statusünün değiştiği (İletildi, görüldü gibi) anlamına gelir
    //Mesajlar için statü güncelleme
    public void updateMessageStatusses(final List<String> messageIDs) {
        // No break here: every loaded row whose ID is in the list is reloaded, at a cost of one
        // contains scan of messageIDs per row.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> mMessageList = adapter.mMessageList;
                    for (int i = 0; i < mMessageList.size(); i++) {
                        Message message = mMessageList.get(i);
                        if (messageIDs.contains(message.MessageID)) {
                            mMessageList.remove(i);
                            mMessageList.add(i, UserInfo.database.messageModel().getMessageById(message.MessageID));
                            adapter.notifyItemChanged(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Görünen mesajları güncelle
    public void updateVisibleMessageStatusses() {
        // Limited to the rows on screen and to messages for which fromMe is true, each reloaded
        // from the database and rebound.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> mMessageList = adapter.mMessageList;
                    LinearLayoutManager layoutManager = (LinearLayoutManager)
                            recyclerView.getLayoutManager();
                    // With no rows laid out this returns RecyclerView.NO_POSITION (-1); the
                    // resulting get(-1) throws and is caught below, so nothing is updated.
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                        Message message = mMessageList.get(i);
                        if (message != null) {
                            if (message.fromMe()) {
                                mMessageList.remove(i);
                                mMessageList.add(i, UserInfo.database.messageModel().getMessageById(message.MessageID));
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Ekrandaki en alttaki mesajın tarihini al
    private Date getBeforeDate() {
        // The last index holds the oldest row because the list is newest-first; an empty list
        // gives the current time so the next query returns the newest page.
        List<Message> mMessageList = adapter.mMessageList;
        Date date;
        if (mMessageList == null || mMessageList.size() == 0) {
            date = new Date();
        } else {
            date = mMessageList.get(mMessageList.size() - 1).CreateDate;
        }
        return date;
    }


    //Ekrandaki en üstteki mesajın tarihini al
    private Date getAfterDate() {
        // Index 0 holds the newest row; with an empty list the lower bound falls back to twelve
        // hours before now.
        List<Message> mMessageList = adapter.mMessageList;
        Date date;
        if (mMessageList == null || mMessageList.size() == 0) {
            Calendar currentTime = Calendar.getInstance();
            currentTime.add(Calendar.HOUR, -12);
            date = currentTime.getTime();
        } else {
            date = mMessageList.get(0).CreateDate;
        }
        Date clearDate = null;
        if (conversationType == 0) {
            clearDate = conversation.clearDate;
        } else if (conversationType == 1) {
            clearDate = group.clearDate;
        } else if (conversationType == 2) {
            clearDate = channel.clearDate;
        }
        // The later of the two dates wins: with the top message at 09:00 and a clear at 10:00, the
        // method returns 10:00, so no message from before the clear is fetched.
        if (clearDate != null && clearDate.after(date)) {
            return clearDate;
        }
        return date;
    }

    //Gelecek mesajları ekrana çiz
    public void addNewMessagesForward(final List<Message> newMessages, final boolean scroll) {
        // Each element is inserted at index 0 in iteration order, so the last element of
        // newMessages ends up newest; the input is expected oldest-first.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> mMessageList = adapter.mMessageList;
                    // A single incoming message with the same ID as the current top row is
                    // dropped, so a message already added by addNewMessage is not shown twice.
                    if (newMessages.size() == 1 && mMessageList.size() > 0) {
                        Message topMessage = mMessageList.get(0);
                        Message newMessage = newMessages.get(0);
                        if (topMessage.MessageID != null && newMessage.MessageID != null) {
                            if (topMessage.MessageID.contentEquals(newMessage.MessageID)) {
                                return;
                            }
                        }
                    }
                    final int beforeSize = mMessageList.size();
                    Message last = null;
                    if (mMessageList.size() > 0) {
                        last = mMessageList.get(0);
                        // A separator at the top is removed so it can be rebuilt against the
                        // incoming messages; if it was the only row, the following get(0) throws
                        // and the exception handler ends the update.
                        if (last.MessageType == Consts.MESSAGE_TYPE_DATE_SEPERATOR) {
                            mMessageList.remove(0);
                            last = mMessageList.get(0);
                        }
                    }
                    if (newMessages != null && newMessages.size() > 0) {
                        for (Message message : newMessages) {
                            if (last != null) {
                                String dat1 = Utility.convertDateToString(last.CreateDate, "dd.MM.yyyy EEEE");
                                String dat2 = Utility.convertDateToString(message.CreateDate, "dd.MM.yyyy EEEE");
                                // A separator is inserted only between consecutive rows whose
                                // formatted day strings differ, and it is labelled with
                                // getDateDesc of the newer message.
                                if (dat1 != null && dat2 != null) {
                                    if (!dat1.contentEquals(dat2)) {
                                        Message unreadMessage = new Message();
                                        unreadMessage.MessageType = Consts.MESSAGE_TYPE_DATE_SEPERATOR;
                                        unreadMessage.From = "";
                                        unreadMessage.Body = getDateDesc(message.CreateDate);
                                        unreadMessage.CreateDate = message.CreateDate;
                                        mMessageList.add(0, unreadMessage);
                                    }
                                }
                            }
                            mMessageList.add(0, message);
                            last = message;
                        }
                    }
                    int afterSize = mMessageList.size();
                    // The size difference decides whether any insert notification and trim take
                    // place; when nothing was added, neither runs.
                    int diff = afterSize - beforeSize;
                    if (diff > 0) {
                        adapter.notifyItemRangeInserted(0, diff);
                        // The true flag trims from the end of the list, dropping the oldest rows
                        // so the newly inserted ones stay.
                        checkMessageLimit(true);
                    }
                    // Only follows the new rows when the user is already at the bottom, so reading
                    // older messages is not interrupted.
                    if (scroll) {
                        if (!recyclerView.canScrollVertically(1)) {
                            recyclerView.smoothScrollToPosition(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Top bar silme, iletme butonlarının ilklendirilmesi
    private void initTopBarDeleteForward() {
        // Registered once from onCreate; the three buttons leave selection mode, open the delete
        // dialog or open forwarding.
        btnBackDeleteForward = (ImageButton) findViewById(R.id.btn_back_delete_forward);
        tvDeleteForwardCount = (TextView) findViewById(R.id.tvDeleteForwardCount);
        rlTopBarDeleteForward = (RelativeLayout) findViewById(R.id.rl_top_bar_delete_forward);
        btnDeleteMessages = (ImageButton) findViewById(R.id.btn_top_bar_delete);
        btnForwardMessages = (ImageButton) findViewById(R.id.btn_top_bar_forward);
        btnBackDeleteForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionEnabled(false, null);
            }
        });
        btnDeleteMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteMenu();
            }
        });
        btnForwardMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForwardMenu();
            }
        });

    }

    //Mesajların çoklu seçimi için
    public void setSelectionEnabled(boolean selectionEnabled, String guid) {
        // Enabling with a guid starts selection with that one message, which is why the count text
        // is set to one without asking the adapter.
        adapter.setSelectionEnabled(selectionEnabled, guid);
        if (selectionEnabled) {
            tvDeleteForwardCount.setText("1 Mesaj Seçili");
            rlTopBarDeleteForward.setVisibility(View.VISIBLE);
            checkCanForward();
        } else {
            rlTopBarDeleteForward.setVisibility(View.GONE);
        }
    }

    //Seçili mesajlar iletilebilir mi
    private void checkCanForward() {
        // Recomputed from the database on every selection change: a single selected message whose
        // DeleteStatus is above MESSAGE_STATUS_DELETED_DEFAULT hides the forward button. Selected
        // IDs missing from the database are ignored.
        boolean canForward = true;
        for (String messageID : adapter.getSelectedGUIDs()) {
            Message message = UserInfo.database.messageModel().getMessageById(messageID);
            if (message != null) {
                if (message.DeleteStatus > Consts.MESSAGE_STATUS_DELETED_DEFAULT) {
                    canForward = false;
                }
            }
        }
        btnForwardMessages.setVisibility(canForward ? View.VISIBLE : View.GONE);
    }

    //Mesajın seçilmesi, seçimin kaldırılması
    public boolean toogleSelection(String guid) {
        // Deselecting the last message leaves selection mode; checkCanForward still runs
        // afterwards on the now empty selection.
        boolean selected = adapter.toogleSelection(guid);
        int count = adapter.getSelectedGUIDs().size();
        tvDeleteForwardCount.setText(count + " Mesaj Seçili");
        if (count == 0) {
            setSelectionEnabled(false, null);
        }
        checkCanForward();
        return selected;
    }

    //Seçili mesajları iletmek için
    public void onForwardMenu() {
        // Selected messages are re-read from the database, and IDs no longer stored are skipped.
        Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
        List<Message> messagesToBeForwarded = new ArrayList<>();
        for (String messageID : adapter.getSelectedGUIDs()) {
            Message message = UserInfo.database.messageModel().getMessageById(messageID);
            if (message != null) {
                messagesToBeForwarded.add(message);
            }
        }
        // Sorted by Message's own compareTo, so forwarded messages keep that order regardless of
        // the order in which they were selected.
        Collections.sort(messagesToBeForwarded);
        // ForwardActivity receives its input through static fields, set before it starts.
        ForwardActivity.messages = messagesToBeForwarded;
        ForwardActivity.chatActivity = this;
        startActivity(intent);
    }

    /**
     * Pending reply set by onReply; sendMessage serialises it into the outgoing message and clears
     * it.
     */
    private Message replyMessage = null;

    //Seçili mesajları silmek için
    private void showDeleteMenu() {
        // hasOtherPersonMessage becomes true if any selected message was sent by someone else or
        // is already deleted for everyone; in that case only delete-for-me is offered.
        List<Message> messagesToBeDeleted = new ArrayList<>();
        boolean hasOtherPersonMessage = false;
        for (String messageID : adapter.getSelectedGUIDs()) {
            Message message = UserInfo.database.messageModel().getMessageById(messageID);
            if (message != null) {
                messagesToBeDeleted.add(message);
                if (!message.From.contentEquals(UserInfo.myUserID) || message.DeleteStatus == Consts.MESSAGE_STATUS_DELETED_EVERYONE) {
                    hasOtherPersonMessage = true;
                }
            }
        }
        DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (messagesToBeDeleted.size() > 0) {
                    // Every selected message goes to Utility.deleteMessages in one call with the
                    // first message's To field as the target; this listener passes 11 and the
                    // delete-for-everyone one passes 12.
                    Utility.deleteMessages(messagesToBeDeleted, 11, conversationType, messagesToBeDeleted.get(0).To);
                }
                List<Integer> messageIndexes = new ArrayList<>();
                List<Message> mMessageList = adapter.mMessageList;
                for (Message messageToBeDeleted : messagesToBeDeleted) {
                    for (int i = 0; i < mMessageList.size(); i++) {
                        Message message = mMessageList.get(i);
                        if (message.MessageID != null && messageToBeDeleted.MessageID != null) {
                            if (messageToBeDeleted.MessageID.contentEquals(message.MessageID)) {
                                messageIndexes.add(i);
                            }
                        }
                    }
                }
                // Removing from the highest index down keeps the lower indices valid: for indices
                // [2, 5], row 5 is removed before row 2.
                Collections.sort(messageIndexes);
                Collections.reverse(messageIndexes);
                for (int index : messageIndexes) {
                    adapter.mMessageList.remove(index);
                    adapter.notifyItemRemoved(index);
                }
                setSelectionEnabled(false, null);
            }
        };
        if (!hasOtherPersonMessage) {
            // Rows are kept and only marked DELETED_EVERYONE, then rebound, so the adapter draws
            // them in their deleted form rather than removing them.
            DialogInterface.OnClickListener deleteEveryone = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (messagesToBeDeleted.size() > 0) {
                        Utility.deleteMessages(messagesToBeDeleted, 12, conversationType, messagesToBeDeleted.get(0).To);
                    }
                    List<Integer> messageIndexes = new ArrayList<>();
                    List<Message> mMessageList = adapter.mMessageList;
                    for (Message messageToBeDeleted : messagesToBeDeleted) {
                        for (int i = 0; i < mMessageList.size(); i++) {
                            Message message = mMessageList.get(i);
                            if (message.MessageID != null && messageToBeDeleted.MessageID != null) {
                                if (messageToBeDeleted.MessageID.contentEquals(message.MessageID)) {
                                    messageIndexes.add(i);
                                    message.DeleteStatus = Consts.MESSAGE_STATUS_DELETED_EVERYONE;
                                }
                            }
                        }
                    }
                    for (int index : messageIndexes) {
                        adapter.notifyItemChanged(index);
                    }
                    setSelectionEnabled(false, null);
                }
            };
            // The three-button dialog is only built when every selected message is the user's own
            // and not yet deleted for everyone.
            AlertUtil.showAlert(ChatActivity.this, false, messagesToBeDeleted.size() + " mesajı silmek istediğinizden emin misiniz?", null,
                    "Herkesten Sil", deleteEveryone, "Benden Sil", deleteListener, "Vazgeç", null);
        } else {
            AlertUtil.showAlert(ChatActivity.this, messagesToBeDeleted.size() + " mesajı silmek istediğinizden emin misiniz?", null,
                    "Benden Sil", deleteListener, "Vazgeç", null);
        }
    }

    //Önceki mesajları ekrana çiz
    public void addNewMessagesBackward(final List<Message> newMessages, final boolean clear, final String removedID) {
        // Appends older messages to the end of the list, expecting them newest-first; clear and
        // removedID come from the initial and window loads.
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Message> mMessageList = adapter.mMessageList;
                    int beforeSize = mMessageList.size();
                    Message last = null;
                    // The trailing separator left by the previous call is removed first, because
                    // the day it labels may continue into the incoming page.
                    if (mMessageList.size() > 0) {
                        last = mMessageList.get(mMessageList.size() - 1);
                        if (last.MessageType == Consts.MESSAGE_TYPE_DATE_SEPERATOR) {
                            mMessageList.remove(mMessageList.size() - 1);
                            adapter.notifyItemRemoved(mMessageList.size());
                            beforeSize--;
                            last = mMessageList.get(mMessageList.size() - 1);
                        }
                    }
                    // Drops the current top row when it has the same ID as the first incoming
                    // message, so an overlapping boundary row is not kept twice.
                    if ((newMessages != null && newMessages.size() > 0) && (mMessageList.size() > 0 && mMessageList.get(0).MessageID.contentEquals(newMessages.get(0).MessageID))) {
                        mMessageList.remove(0);
                    }
                    if (newMessages != null && newMessages.size() > 0) {
                        for (Message message : newMessages) {
                            // Going backward, the separator between two days is labelled with the
                            // newer row's day, since it sits just above that day's last-added
                            // message.
                            if (last != null) {
                                String dat1 = Utility.convertDateToString(last.CreateDate, "dd.MM.yyyy EEEE");
                                String dat2 = Utility.convertDateToString(message.CreateDate, "dd.MM.yyyy EEEE");
                                if (dat1 != null && dat2 != null) {
                                    if (!dat1.contentEquals(dat2)) {
                                        Message unreadMessage = new Message();
                                        unreadMessage.MessageType = Consts.MESSAGE_TYPE_DATE_SEPERATOR;
                                        unreadMessage.From = "";
                                        unreadMessage.Body = getDateDesc(last.CreateDate);
                                        unreadMessage.CreateDate = message.CreateDate;
                                        mMessageList.add(unreadMessage);
                                    }
                                }
                            }
                            mMessageList.add(message);
                            last = message;
                        }
                        // A closing separator labelling the oldest loaded day is always appended.
                        // Trace: [m3 day2, m2 day2, sep day2] plus [m1 day1] becomes [m3, m2, sep
                        // day2, m1, sep day1].
                        Message unreadMessage = new Message();
                        unreadMessage.MessageType = Consts.MESSAGE_TYPE_DATE_SEPERATOR;
                        unreadMessage.From = "";
                        unreadMessage.Body = getDateDesc(last.CreateDate);
                        unreadMessage.CreateDate = last.CreateDate;
                        mMessageList.add(unreadMessage);
                    }
                    int afterSize = mMessageList.size();
                    int diff = afterSize - beforeSize;
                    if (diff > 0) {
                        // A clearing load builds a new adapter around the list instead of
                        // notifying ranges; the flag passed in records whether a scroll target was
                        // supplied.
                        if (clear) {
                            adapter = new ChatAdapter(ChatActivity.this, ChatActivity.this, mMessageList, removedID != null);
                            recyclerView.setAdapter(adapter);
                            if (removedID != null) {
                                for (int i = 0; i < mMessageList.size(); i++) {
                                    if (mMessageList.get(i).MessageID != null) {
                                        if (mMessageList.get(i).MessageID.contentEquals(removedID)) {
                                            final int finalI = i;
                                            // The 250 ms delay gives the new adapter time to lay
                                            // out before jumping to the unread marker or the
                                            // waiting message.
                                            MessageApplication.mainHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    recyclerView.scrollToPosition(finalI);
                                                }
                                            }, 250);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            adapter.notifyItemRangeInserted(beforeSize, diff);
                        }
                        // False trims from the start of the list, dropping the newest rows so the
                        // freshly loaded older page stays visible.
                        checkMessageLimit(false);
                    }
                    // Stops the pull-to-refresh spinner after every completed pass, including one
                    // that added nothing.
                    swipe.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //Mesaj sayısı 100 ile sınırlandırma
    private void checkMessageLimit(boolean durum) {
        // Trace with 130 rows: 30 are removed, from indices 100 to 129 (the oldest end) when durum
        // is true, or 0 to 29 (the newest end) when it is false.
        try {
            List<Message> mMessageList = adapter.mMessageList;
            Log.e("testtest", "adapterMessagesBefore: " + adapter.mMessageList.size());
            if (mMessageList.size() <= MAX_LIMIT) {
                return;
            }
            int deleteItemCount = mMessageList.size() - MAX_LIMIT;
            int startIndex = 0;
            if (durum) {
                startIndex = mMessageList.size() - deleteItemCount;
            }
            int stopIndex = startIndex + deleteItemCount;
            List<Message> removedMessages = mMessageList.subList(startIndex, stopIndex);
            // Clearing the subList view removes those rows from the adapter's own list in one
            // step.
            removedMessages.clear();
            adapter.notifyItemRangeRemoved(startIndex, deleteItemCount);
            Log.e("testtest", "adapterMessagesAfter: " + adapter.mMessageList.size());
        } catch (Exception e) {
            Log.e("testtest", "error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    //Tarihleri bugün, dün  gibi daha okunabilir halde döndürme
    public static String getDateDesc(Date date) {
        // Compares formatted strings that include the weekday, so two dates count as the same day
        // exactly when their calendar day in the default time zone matches.
        Calendar calendar = Calendar.getInstance();
        String result = null;
        String dat1, dat2,dat3;
        dat1 = Utility.convertDateToString(date, "dd.MM.yyyy EEEE");
        dat2 = Utility.convertDateToString(calendar.getTime(), "dd.MM.yyyy EEEE");
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        dat3 = Utility.convertDateToString(calendar.getTime(), "dd.MM.yyyy EEEE");
        // A date on today's calendar day gets one fixed label and a date on the previous day
        // another; anything else shows the formatted day string itself.
        if (dat1 != null && dat2 != null && dat1.contentEquals(dat2)) {
            result = "Bugün";
        } else if (dat1 != null && dat2 != null && dat1.contentEquals(dat3)) {// dün
            result = "Dün";
        } else {
            result = dat1;
        }
        return result;
    }

    //Chat ekranını sonuna yönlendirme butonu
    public void smoothScrollToBottom(View view) {
        // Rather than scrolling, this reloads the newest page from the local database, which
        // replaces the adapter and so also shows messages addNewMessage skipped while scrolled up.
        loadNextMessagesFromLocalStorage(true);
        ivBottom.setVisibility(View.GONE);
    }


    //Rol değişmiş mi
    private Runnable setRoleRunnable = new Runnable() {
        // Posted to the main handler, so its database reads run on the main thread; the one-to-one
        // branch returns before any UI change.
        @Override
        public void run() {
            try {
                if (conversationType == 1) {
                    // No participant row for this user in the group means the user is no longer a
                    // member, which maps to PARTICIPANT_ROLE_DELETED.
                    Participant participant = UserInfo.database.participantModel().getParticipant(uniqueID, UserInfo.myUserID);
                    if (participant != null) {
                        myRole = participant.Role;
                    } else {
                        myRole = Consts.PARTICIPANT_ROLE_DELETED; // çıkartıldı
                    }
                } else if (conversationType == 2) {
                    if (channel == null) {
                        channel = UserInfo.database.channelModel().getChannel(uniqueID);
                    }
                    // In a channel the user is admin only when their ID is in channel.Admins; a
                    // null admin list makes everyone a subscriber.
                    if (channel.Admins == null) {
                        myRole = Consts.PARTICIPANT_ROLE_SUBSCRIBER;
                    } else {
                        if (channel.Admins.contains(UserInfo.myUserID)) {
                            myRole = Consts.PARTICIPANT_ROLE_ADMIN;
                        } else {
                            myRole = Consts.PARTICIPANT_ROLE_SUBSCRIBER;
                        }
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Three cases hide the input and bottom bars and show an explanation in
                    // tvRemoved: subscriber, removed member, or a group with MessageAuth 0 when
                    // the role value is above PARTICIPANT_ROLE_ADMIN.
                    if (myRole == Consts.PARTICIPANT_ROLE_SUBSCRIBER) {
                        tvRemoved.setText("Bu kanala sadece yöneticiler mesaj gönderebilir.");
                        tvRemoved.setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_chatbox).setVisibility(View.INVISIBLE);
                        findViewById(R.id.rlBottom).setVisibility(View.INVISIBLE);
                    } else if (myRole == Consts.PARTICIPANT_ROLE_DELETED) {
                        tvRemoved.setText("Bu gruba mesaj gönderemezsiniz çünkü artık bir katılımcısı değilsiniz.");
                        tvRemoved.setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_chatbox).setVisibility(View.INVISIBLE);
                        findViewById(R.id.rlBottom).setVisibility(View.INVISIBLE);
                    } else if (group != null && group.MessageAuth == 0 && myRole > Consts.PARTICIPANT_ROLE_ADMIN) {
                        tvRemoved.setText("Bu gruba sadece yöneticiler mesaj gönderebilir.");
                        tvRemoved.setVisibility(View.VISIBLE);
                        findViewById(R.id.layout_chatbox).setVisibility(View.INVISIBLE);
                        findViewById(R.id.rlBottom).setVisibility(View.INVISIBLE);
                    } else {
                        tvRemoved.setVisibility(View.GONE);
                        findViewById(R.id.layout_chatbox).setVisibility(View.VISIBLE);
                        findViewById(R.id.rlBottom).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    /**
     * For one-to-one chats the role is reset to -1 with no UI change; groups and channels post the
     * runnable so the lookup happens after pending main-thread work.
     */
    public void setRole() {
        if (conversationType > 0) {
            MessageApplication.mainHandler.post(setRoleRunnable);
        } else {
            myRole = -1;
        }
    }

    //Sohbetin datasının yüklenmesi
    private void loadConversation() {
        // The observer fires on every change to the conversation row; the call buttons and top bar
        // are refreshed every time, the rest only once.
        UserInfo.database.conversationModel().getConversationWithInfo(uniqueID).observe(this, new Observer<Conversation>() {
            @Override
            public void onChanged(Conversation conversation) {
                ChatActivity.this.conversation = conversation;
                // Config flags decide whether the call buttons show at all; the listeners are
                // attached on every emission.
                btnVideoCall.setVisibility(Config.videoCallEnabled ? View.VISIBLE : View.GONE);
                btnAudioCall.setVisibility(Config.audioCallEnabled ? View.VISIBLE : View.GONE);
                btnVideoCall.setOnClickListener(onVideoCallListener);
                btnAudioCall.setOnClickListener(onAudioCallListener);
                if (ChatActivity.this.conversation != null) {
                    setTopBar();
                    // checkUnreadMessages runs before sendMessageStatus, which marks this chat
                    // seen in the same status table the unread count is read from.
                    if (first) {
                        first = false;
                        checkUnreadMessages();
                        sendMessageStatus();
                        if (isWaiting()) {
                            loadMessagesToMessageID();
                        } else {
                            loadNextMessagesFromLocalStorage(true);
                        }
                        // Runs only on the first emission, so the send listener and text watcher
                        // are attached a single time.
                        setBottom();
                        // Typing state is observed by ContactID and switches the subtitle between
                        // a typing label and the tap-for-info hint.
                        UserInfo.database.conversationModel().getConversationWriting(ChatActivity.this.conversation.ContactID).observe(ChatActivity.this, new Observer<Boolean>() {
                            @Override
                            public void onChanged(Boolean isWriting) {
                                if (isWriting != null && isWriting) {
                                    tvConversationInfo.setText("yazıyor...");
                                } else {
                                    tvConversationInfo.setText("Kişi bilgisi için dokunun");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    //Sesli, görlüntülü arama butonları
    private View.OnClickListener onVideoCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callPeer(true);
        }
    };

    private View.OnClickListener onAudioCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            callPeer(false);
        }
    };

    /**
     * Reads fields of conversation, so it is only usable in a one-to-one chat; the call screen
     * gets its display name and photo through static fields and the peer through extras.
     */
    private void callPeer(boolean videoCall) {
        CallActivity.lastVisibleName = conversation.VisibleName;
        CallActivity.lastPhotoURL = conversation.PhotoURL;
        Intent intent = new Intent(ChatActivity.this, CallActivity.class);
        intent.putExtra("incoming", false);
        intent.putExtra("peerId", conversation.ContactID);
        intent.putExtra("videoEnabled", videoCall);
        startActivity(intent);
    }

    /**
     * Set by checkUnreadMessages and read by loadMessagesToMessageID to decide whether to insert
     * the unread marker row.
     */
    private boolean hasUnreadMessages = false; //okunmamış mesaj var mı
    private int unreadMessagesCount = 0; //okunmamış mesaj sayısı

    //Şuan chat açık kalan tarihe dönmeli mi
    private boolean isWaiting() {
        // True while there is a target message to centre the first load on.
        return waitingMessageID != null && waitingMessageID.length() > 0;
    }


    //Okunmamış mesajları kontrol et
    private void checkUnreadMessages() {
        // Only runs when no target came from the intent; for channels neither branch applies, so
        // channels never get an unread marker.
        if (waitingMessageID == null || waitingMessageID.length() == 0) {
            Message firstUnreadMessage = null;
            if (conversation != null) {
                firstUnreadMessage = UserInfo.database.messageModel().getFirstUnreadMessageInConversation(conversation.ConversationID, UserInfo.myUserID);
            } else if (group != null) {
                firstUnreadMessage = UserInfo.database.messageModel().getFirstUnreadMessageInGroup(group.GroupID, UserInfo.myUserID);
            }
            if (firstUnreadMessage != null) {
                // Making the first unread message the target makes isWaiting true, so the first
                // load opens on that message instead of the newest page.
                waitingMessageID = firstUnreadMessage.MessageID;
                if (conversation != null) {
                    unreadMessagesCount = UserInfo.database.messageStatusModel().getUnreadMessagesCount(UserInfo.myUserID, conversation.ConversationID);
                } else if (group != null) {
                    unreadMessagesCount = UserInfo.database.messageStatusModel().getUnreadMessagesCount(UserInfo.myUserID, group.GroupID);
                }
                // If a first unread message exists but the count is zero, the window is still
                // centred on it, just without the marker row.
                if (unreadMessagesCount > 0) {
                    hasUnreadMessages = true;
                }
            }
        }
    }

    //Grup sohbetinin datasının yüklenmesi
    private void loadGroupChat() {
        UserInfo.database.groupModel().getGroupWithInfo(uniqueID).observe(this, new Observer<Group>() {
            @Override
            public void onChanged(Group group) {
                // Compares the previous group object with the new one; a change in MessageAuth
                // re-runs the role check because it decides who may post.
                if (ChatActivity.this.group != null && group != null) {
                    if (ChatActivity.this.group.MessageAuth != group.MessageAuth) {
                        MessageApplication.mainHandler.post(setRoleRunnable);
                    }
                }
                ChatActivity.this.group = group;
                if (ChatActivity.this.group != null) {
                    setTopBar();
                    if (first) {
                        first = false;
                        checkUnreadMessages();
                        sendMessageStatus();
                        if (isWaiting()) {
                            loadMessagesToMessageID();
                        } else {
                            loadNextMessagesFromLocalStorage(true);
                        }
                        setBottom();
                        UserInfo.database.conversationModel().getGroupConversationWriting(ChatActivity.this.group.GroupID).observe(ChatActivity.this, new Observer<GroupContactWriting>() {
                            @Override
                            public void onChanged(GroupContactWriting groupContactWriting) {
                                if (groupContactWriting != null && groupContactWriting.isWriting) {
                                    // The typing subtitle shows the typing member's visible name
                                    // from the contact table in front of the typing label.
                                    tvConversationInfo.setText(UserInfo.database.contactModel().getContactVisibleName(groupContactWriting.ContactID) + " yazıyor...");
                                } else {
                                    tvConversationInfo.setText("Grup bilgisi için dokunun");
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    //Kanal sohbetinin datasının yüklenmesi
    private void loadChannel() {
        UserInfo.database.channelModel().getChannelLive(uniqueID).observe(this, new Observer<Channel>() {
            @Override
            public void onChanged(Channel channelReceived) {
                // Every non-null emission re-runs the role check, since the admin list lives on
                // the channel row itself.
                if (channelReceived != null) {
                    MessageApplication.mainHandler.post(setRoleRunnable);
                }
                channel = channelReceived;
                if (channel != null) {
                    setTopBar();
                    if (first) {
                        first = false;
                        checkUnreadMessages();
                        sendMessageStatus();
                        if (isWaiting()) {
                            loadMessagesToMessageID();
                        } else {
                            loadNextMessagesFromLocalStorage(true);
                        }
                        setBottom();
                    }
                }
            }
        });
    }

    //Mesajların görüldü olarak gönderilmesi
    private void sendMessageStatus() {
        // Does nothing unless the user has unread messages in this chat.
        if (UserInfo.database.messageStatusModel().getUnreadMessagesCount(UserInfo.myUserID, uniqueID) > 0) {
            final List<ResultParser.MessageStatusInfo> messageStatusInfoList = new ArrayList<>();
            // One status record covers the whole chat; only one-to-one chats carry a ContactID,
            // and groups and channels pass an empty string.
            ResultParser.MessageStatusInfo messageStatusInfo = new ResultParser.MessageStatusInfo(uniqueID, conversationType, Consts.MESSAGE_STATUS_SEEN, (conversationType > 0 ? "" : conversation.ContactID));
            messageStatusInfoList.add(messageStatusInfo);
            Utility.updateConversation(messageStatusInfoList);
            // Uses the record's own UpdateDate, so the local seen time matches the one sent
            // through Utility.updateConversation.
            UserInfo.database.messageStatusModel().userSetMessageStatusSeen(UserInfo.myUserID, uniqueID, Consts.MESSAGE_STATUS_SEEN, messageStatusInfo.UpdateDate);
        }
    }

    //Top barın ayarlanması
    private void setTopBar() {
        // Runs on every observer emission, so listeners are reattached each time and any exception
        // is swallowed, leaving the previous bar content.
        try {
            String photoURL = null, visibleName = null;
            if (conversationType == 0) {
                photoURL = conversation.PhotoURL;
                visibleName = conversation.VisibleName;
            } else if (conversationType == 1) {
                photoURL = group.PhotoURL;
                visibleName = group.GroupName;
            } else if (conversationType == 2) {
                // For channels the subtitle shows the member count; for other types it is set by
                // the typing observers.
                tvConversationInfo.setText(channel.ParticipantCount + " Üye");
                photoURL = channel.PhotoURL;
                visibleName = channel.ChannelName;
            }
            if (Utility.isValid(photoURL)) {
                String picURL = Utility.getProfileURLString(photoURL);
                Glide.with(UserInfo.context)
                        .load(picURL).into(ivConversation);
            } else {
                // Groups and channels fall back to the group icon, one-to-one chats to the user
                // icon.
                Glide.with(UserInfo.context)
                        .load((conversationType > 0 ? R.drawable.ic_default_group : R.drawable.ic_default_user)).into(ivConversation);
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
            tvConversationInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removed members cannot open the info screen.
                    if (myRole == Consts.PARTICIPANT_ROLE_DELETED) {
                        return;
                    }
                    Intent intent = new Intent(ChatActivity.this, ChatInfoActivity.class);
                    intent.putExtra("conversationType", conversationType);
                    intent.putExtra("uniqueID", uniqueID);
                    startActivity(intent);
                }
            });
            tvConversationName.setText(visibleName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super already finishes the activity; onBack still releases the player, stops recording
        // and marks the chat seen.
        super.onBackPressed();
        onBack();
    }

    private void onBack() {
        mph.releaseMp();
        stopRecording();
        // Marks every message in this chat seen locally with the current time on leaving.
        UserInfo.database.messageStatusModel().userSetMessageStatusSeen(UserInfo.myUserID, uniqueID, Consts.MESSAGE_STATUS_SEEN, new Date());
        finish();
    }

    /**
     * Static, so it is shared by every instance of the screen; -1 is the value used for one-to-one
     * chats.
     */
    private static int myRole = -1;

    //Alt barın ayarlanması
    private void setBottom() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String messageBody = etMessage.getText().toString().trim();
                // Input is trimmed first, so whitespace-only text is rejected with a toast and the
                // box keeps its content.
                if (messageBody.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Lütfen mesajınızı giriniz.", Toast.LENGTH_SHORT).show();
                    return;

                }
                // Cleared before sending, which also fires the text watcher and schedules a
                // stop-typing signal.
                etMessage.setText("");
                Message message = new Message(getTo(), Consts.MESSAGE_TYPE_TEXT, messageBody, getConversationID(), conversationType);
                sendMessage(message);
            }
        });
        etMessage.addTextChangedListener(textWatcher);
    }

    /**
     * The recipient depends on the chat type: the contact for one-to-one, otherwise the group or
     * channel ID; an unknown type yields an empty string.
     */
    public String getTo() {
        if (conversationType == 0) {
            return conversation.ContactID;
        } else if (conversationType == 1) {
            return group.GroupID;
        } else if (conversationType == 2) {
            return channel.ChannelID;
        }
        return "";
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With text present the mic button collapses to zero width and the input's end margin
            // shrinks from 80 dp to 50 dp, making room for the send button.
            int length = s.toString().length();
            if (length > 0) {
                btnVoiceRecord.setVisibility(View.INVISIBLE);
                btnVoiceRecord.getLayoutParams().width = 0;
                btnVoiceRecord.requestLayout();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        etMessage.getLayoutParams();
                params.setMarginEnd(Utility.dpToPx(50));
                etMessage.setLayoutParams(params);
            } else {
                btnVoiceRecord.setVisibility(View.VISIBLE);
                btnVoiceRecord.getLayoutParams().width = Utility.dpToPx(30);
                btnVoiceRecord.requestLayout();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        etMessage.getLayoutParams();
                params.setMarginEnd(Utility.dpToPx(80));
                etMessage.setLayoutParams(params);
            }
            // Typing indicators are sent only for one-to-one chats and groups; the last flag tells
            // the receiver whether the target is a group.
            if (conversationType < 2) {
                // Throttle: start_typing is sent once, then lastSentWriting is only reset by
                // sendWritingAgain 15 s later or by the stop signal. Typing at t=0 sends start,
                // typing again at t=1 moves the stop to t=3.5 s, and stopping then sends
                // stop_typing at t=3.5 s.
                if (!lastSentWriting && length > 0) {
                    lastSentWriting = true;
                    Utility.sendWritingInfo((conversationType > 0 ? group.GroupID : conversation.ContactID), "start_typing", (conversationType == 1 ? true : false));
                    stopWritingHandler.postDelayed(sendWritingAgain, 15000);
                }
                stopWritingHandler.removeCallbacks(sendStopWriting);
                stopWritingHandler.postDelayed(sendStopWriting, 2500);
            }
        }
    };
    private boolean lastSentWriting = false;
    /**
     * Created during field initialisation on the main thread, so its callbacks run on the main
     * looper.
     */
    private Handler stopWritingHandler = new Handler();
    private Runnable sendStopWriting = new Runnable() {
        @Override
        public void run() {
            if (conversationType < 2) {
                lastSentWriting = false;
                // Also cancels the pending 15 s reset, so the next keystroke sends a fresh
                // start_typing immediately.
                stopWritingHandler.removeCallbacks(sendWritingAgain);
                Utility.sendWritingInfo((conversationType > 0 ? group.GroupID : conversation.ContactID), "stop_typing", (conversationType == 1 ? true : false));
            }
        }
    };
    private Runnable sendWritingAgain = new Runnable() {
        @Override
        public void run() {
            lastSentWriting = false;
        }
    };

    //Mesajın gönderilmesi
    public void sendMessage(Message message) {
        if (replyMessage != null) {
            // The reply target travels as a JSON copy of the whole message inside ReplyMessage;
            // the reply bar is closed so the next message is not a reply.
            message.ReplyMessage = UserInfo.gson.toJson(replyMessage, Message.class);
            replyMessage = null;
            rlReply.setVisibility(View.GONE);
        }
        // stored before it is sent: the server's "md" marks the stored row synced
        UserInfo.database.insertMessage(message);
        UserInfo.sendToSocket(UserInfo.gson.toJson(message, Message.class));
        // Cancelling the pending stop and running it directly sends stop_typing right away instead
        // of 2.5 s later.
        stopWritingHandler.removeCallbacks(sendStopWriting);
        sendStopWriting.run();
        // Shown through addNewMessage, so it is not inserted when the user is scrolled away from
        // the bottom.
        addNewMessage(message);
    }

    private MediaRecorder mRecorder;
    private File voiceRecordFile;

    private void setBtnVoiceRecord() {
        btnVoiceRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both microphone and storage permission must be granted before recording starts;
                // a rejection does nothing.
                PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        startRecording();
                        AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_recording);
                        ivAnimation.setImageDrawable(frameAnimation);
                        frameAnimation.start();
                    }

                    @Override
                    public void onPermissionRejected() {
                    }
                });
            }
        });
        btnVoiceRecordSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progress = ProgressDialog.show(ChatActivity.this, "", "Gönderiliyor...");
                // Recording is stopped before upload so the file is complete when
                // Utility.uploadFile reads it.
                stopRecording();
                Utility.uploadFile(new Utility.UploadFileListener() {
                    @Override
                    public void onResponse(boolean success, String url) {
                        if (success) {
                            String mimeType = FileUtils.getMimeType(voiceRecordFile);
                            // The recorded file's MIME type decides the message type; a type
                            // getMessageType does not recognise is sent as MESSAGE_TYPE_OTHER with
                            // the file name as body.
                            int messageType = getMessageType(mimeType);
                            String body = "";
                            if (messageType < 0) {
                                body = voiceRecordFile.getName();
                                messageType = Consts.MESSAGE_TYPE_OTHER;
                            }
                            Message message = new Message(getTo(), messageType, body, getConversationID(), conversationType);
                            message.addMediaURL(url);
                            sendMessage(message);
                        } else {
                            Toast.makeText(getApplicationContext(), "Mesaj gönderilemedi", Toast.LENGTH_LONG).show();
                        }
                        progress.dismiss();
                        // Reuses the cancel handler to stop recording and hide the panel after
                        // both success and failure.
                        tvVoiceRecordCancel.callOnClick();
                    }
                }, voiceRecordFile);
            }
        });
        tvVoiceRecordCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRecording();
                Animation anim = ivAnimation.getAnimation();
                if (anim != null) {
                    anim.cancel();
                }
                rlVoiceRecord.setVisibility(View.GONE);
            }
        });
    }

    private void startRecording() {
        try {
            // Each recording gets a random file name under LOCAL_FILE_DIR, so earlier recordings
            // are not overwritten.
            String destination = Consts.LOCAL_FILE_DIR + UUID.randomUUID().toString() + ".m4a";
            voiceRecordFile = new File(destination);
            voiceRecordFile.createNewFile();
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(destination);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            try {
                // A prepare failure is only logged, so start is still tried; if start throws, the
                // outer handler catches it and the recording panel stays hidden.
                mRecorder.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.start();
            rlVoiceRecord.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        try {
            if (mRecorder != null) {
                // stop can throw when no valid audio was captured; the finally block still
                // releases the recorder and nulls it, so repeated calls do nothing.
                mRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    private void setBtnAdd() {
        // One listener serves all six attachment choices, dispatched by view ID, and the
        // attachment panel is hidden after any of them.
        View.OnClickListener onClickType = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.llPhoto) {
                    onPhoto();
                } else if (view.getId() == R.id.llVideo) {
                    onVideo();
                } else if (view.getId() == R.id.llGallery) {
                    onGallery();
                } else if (view.getId() == R.id.llFile) {
                    onFile();
                } else if (view.getId() == R.id.llLocation) {
                    onLocation();
                } else if (view.getId() == R.id.llContact) {
                    onContact();
                }
                findViewById(R.id.rlMessageType).setVisibility(View.GONE);
            }
        };
        findViewById(R.id.llPhoto).setOnClickListener(onClickType);
        findViewById(R.id.llVideo).setOnClickListener(onClickType);
        findViewById(R.id.llGallery).setOnClickListener(onClickType);
        findViewById(R.id.llFile).setOnClickListener(onClickType);
        findViewById(R.id.llLocation).setOnClickListener(onClickType);
        findViewById(R.id.llContact).setOnClickListener(onClickType);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rlMessageType).setVisibility(View.VISIBLE);
            }
        });
        // Tapping the panel's background closes it without choosing anything.
        findViewById(R.id.rlMessageType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rlMessageType).setVisibility(View.GONE);
            }
        });
    }

    private void onLocation() {
        Intent intent = new Intent(ChatActivity.this, ChatLocationActivity.class);
        // The location screen receives this activity through a static field before it starts.
        ChatLocationActivity.chatActivity = this;
        startActivity(intent);
    }

    private void onContact() {
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.READ_CONTACTS}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                // The picked contact's URI comes back in onActivityResult under REQUEST_CONTACT.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
            }

            @Override
            public void onPermissionRejected() {
            }
        });
    }

    private void onFile() {
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type can be chosen; onActivityResult decides whether it is previewed as
                // media or sent as a plain file.
                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_FILE);
            }

            @Override
            public void onPermissionRejected() {
            }
        });

    }

    @Override
    public void onCall(Message message, boolean videoCall) {
        // The message argument is ignored; the call always goes to the peer of this conversation.
        callPeer(videoCall);
    }

    private void onGallery() {
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivityForResult(intent, REQUEST_GALLERY);
            }

            @Override
            public void onPermissionRejected() {
            }
        });
    }

    private void onVideo() {
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                    // The camera writes to a fixed video.mp4 shared through the app's FileProvider
                    // authority; onActivityResult copies it to a unique name, and recording is
                    // capped at 60 seconds.
                    String path = Consts.LOCAL_FILE_DIR + "video.mp4";
                    File mediaFile = new File(path);
                    Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", mediaFile);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                    startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
                } else {
                    Toast.makeText(getApplicationContext(), "Cihazınız video çekimini desteklemiyor.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPermissionRejected() {
            }
        });
    }

    private void onPhoto() {
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                        // Photos are captured into a fixed image.jpg, which onActivityResult
                        // copies to a random name before previewing, so the next capture can reuse
                        // the path.
                        String path = Consts.LOCAL_FILE_DIR + "image.jpg";
                        File mediaFile = new File(path);
                        Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", mediaFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    } else {
                        Toast.makeText(getApplicationContext(), "Cihazınız fotoğraf çekimini desteklemiyor.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPermissionRejected() {
            }
        });
    }

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1000;
    public static final int REQUEST_VIDEO_CAPTURE = 1010;
    public static final int REQUEST_GALLERY = 1020;
    private static final int REQUEST_FILE = 1030;
    private static final int REQUEST_CONTACT = 1040;

    //Resim çekme, Video çekme, dosya seçme, kişi seçme sonrası yapılacak işlemler
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed pickers are ignored; the listener and the current input text are
        // handed to ChatMediaActivity for every result type.
        if (resultCode == Activity.RESULT_OK) {
            try {
                ChatMediaActivity.listener = this;
                ChatMediaActivity.text = etMessage.getText().toString();
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    String path = Consts.LOCAL_FILE_DIR + "/";
                    String destinationPath = path + UUID.randomUUID().toString() + ".jpg";
                    File source = new File(Consts.LOCAL_FILE_DIR + "image.jpg");
                    BitmapUtil.copyFile(source, destinationPath);
                    // ChatMediaActivity type 1 is used for pictures and 2 for videos, matching the
                    // mapping applied to gallery results below.
                    ChatMediaActivity.type = 1;
                    ArrayList<String> filePaths = new ArrayList<>();
                    filePaths.add(destinationPath);
                    ChatMediaActivity.filePaths = filePaths;
                    ChatMediaActivity.listener = this;
                    ChatMediaActivity.text = etMessage.getText().toString();
                    ChatMediaActivity.isCamera = true;
                    Intent intent = new Intent(ChatActivity.this, ChatMediaActivity.class);
                    startActivity(intent);
                } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
                    ChatMediaActivity.type = 2;
                    ArrayList<String> filePaths = new ArrayList<>();
                    String fileID = UUID.randomUUID().toString();
                    String destinationPath = Consts.LOCAL_FILE_DIR + fileID + ".mp4";
                    File source = new File(Consts.LOCAL_FILE_DIR + "video.mp4");
                    BitmapUtil.copyFile(source, destinationPath);
                    filePaths.add(destinationPath);
                    ChatMediaActivity.isCamera = true;
                    ChatMediaActivity.filePaths = filePaths;
                    ChatMediaActivity.listener = this;
                    ChatMediaActivity.text = etMessage.getText().toString();
                    Intent intent = new Intent(ChatActivity.this, ChatMediaActivity.class);
                    startActivity(intent);
                } else if (requestCode == REQUEST_GALLERY) {
                    if (data != null) {
                        if (data.getData() != null) {
                            Uri uri = data.getData();
                            String path = FileUtils.getPath(getApplicationContext(), uri);
                            File file = new File(path);
                            String mimeType = FileUtils.getMimeType(file);
                            int messageType = getMessageType(mimeType);
                            // A picked item that is neither image, video nor audio is ignored
                            // without any message.
                            if (messageType < 0) {
                                return;
                            }
                            // Audio files fall into the non-picture branch and are previewed with
                            // type 2.
                            ChatMediaActivity.type = (messageType == Consts.MESSAGE_TYPE_PICTURE ? 1 : 2);
                            ArrayList<String> filePaths = new ArrayList<>();
                            filePaths.add(path);
                            ChatMediaActivity.filePaths = filePaths;
                            ChatMediaActivity.listener = this;
                            ChatMediaActivity.text = etMessage.getText().toString();
                            ChatMediaActivity.isCamera = false;
                            Intent intent = new Intent(ChatActivity.this, ChatMediaActivity.class);
                            startActivity(intent);
                        }
                    }
                } else if (requestCode == REQUEST_FILE) {
                    if (data != null) {
                        if (data.getData() != null) {
                            Uri uri = data.getData();
                            String path = FileUtils.getPath(getApplicationContext(), uri);
                            File file = new File(path);
                            String mimeType = FileUtils.getMimeType(file);
                            int messageType = getMessageType(mimeType);
                            // Files with no media type need a confirmation and are uploaded
                            // directly by uploadFile, without a preview screen.
                            if (messageType < 0) {
                                AlertUtil.showAlert(ChatActivity.this, "Dosya Gönder", "Bu dosyayı göndermek istediğinizden emin misiniz?", "Evet", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        uploadFile(file);
                                    }
                                }, "İptal", null);
                            } else {
                                ChatMediaActivity.type = (messageType == Consts.MESSAGE_TYPE_PICTURE ? 1 : 2);
                                ArrayList<String> filePaths = new ArrayList<>();
                                filePaths.add(path);
                                ChatMediaActivity.filePaths = filePaths;
                                ChatMediaActivity.listener = this;
                                ChatMediaActivity.text = etMessage.getText().toString();
                                ChatMediaActivity.isCamera = false;
                                Intent intent = new Intent(ChatActivity.this, ChatMediaActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                } else if (requestCode == REQUEST_CONTACT) {
                    ContentResolver cr = getContentResolver();
                    Uri contactData = data.getData();
                    Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                    if (cur != null && cur.moveToFirst()) {
                        // The contact's ID drives three further queries: structured name, phone
                        // numbers and e-mail addresses.
                        final String id = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        final String name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        JsonObject contactObject = new JsonObject();
                        contactObject.addProperty("display_name", name);
                        Cursor cursorInfo = cr.query(ContactsContract.Data.CONTENT_URI, null,
                                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'",
                                new String[]{id}, null);
                        // Each structured name row overwrites the properties, so with several rows
                        // the last one wins, including display_name from the first query.
                        while (cursorInfo.moveToNext()) {
                            String given_name = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                            String middle_name = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                            String family_name = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                            String display_name = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                            contactObject.addProperty("given_name", given_name);
                            contactObject.addProperty("middle_name", middle_name);
                            contactObject.addProperty("family_name", family_name);
                            contactObject.addProperty("display_name", display_name);
                        }
                        cursorInfo.close();
                        JsonArray phonesHome = new JsonArray();
                        JsonArray phonesMobile = new JsonArray();
                        JsonArray phonesWork = new JsonArray();
                        JsonArray phonesOther = new JsonArray();
                        cursorInfo = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        while (cursorInfo.moveToNext()) {
                            String number = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            int type = cursorInfo.getInt(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                            // Phone numbers are grouped into home, mobile and work arrays by their
                            // type; every other type goes to phones_other.
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    phonesHome.add(number);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    phonesMobile.add(number);
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    phonesWork.add(number);
                                    break;
                                default:
                                    phonesOther.add(number);
                                    break;
                            }
                        }
                        cursorInfo.close();
                        contactObject.add("phones_home", phonesHome);
                        contactObject.add("phones_mobile", phonesMobile);
                        contactObject.add("phones_work", phonesWork);
                        contactObject.add("phones_other", phonesOther);
                        cursorInfo = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                        JsonArray emailsHome = new JsonArray();
                        JsonArray emailsMobile = new JsonArray();
                        JsonArray emailsWork = new JsonArray();
                        JsonArray emailsOther = new JsonArray();
                        while (cursorInfo.moveToNext()) {
                            String email = cursorInfo.getString(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                            int type = cursorInfo.getInt(cursorInfo.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            switch (type) {
                                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                                    emailsHome.add(email);
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                                    emailsMobile.add(email);
                                    break;
                                case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                                    emailsWork.add(email);
                                    break;
                                default:
                                    emailsOther.add(email);
                                    break;
                            }
                        }
                        cursorInfo.close();
                        contactObject.add("emails_home", emailsHome);
                        contactObject.add("emails_mobile", emailsMobile);
                        contactObject.add("emails_work", emailsWork);
                        contactObject.add("emails_other", emailsOther);
                        // The contact is sent as a JSON string in the message body with type
                        // MESSAGE_TYPE_CONTACT.
                        Message message = new Message(getTo(), Consts.MESSAGE_TYPE_CONTACT, contactObject.toString(), getConversationID(), conversationType);
                        sendMessage(message);
                    }
                    cur.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Bir dosyanın tek seferde yüklenmesi
    private void uploadFile(File file) {
        // The progress dialog stays up until the upload callback answers; success sends a
        // MESSAGE_TYPE_OTHER message with the file name as body and the uploaded URL attached.
        final ProgressDialog progress = ProgressDialog.show(this, "", "Gönderiliyor...");
        Utility.uploadFile(new Utility.UploadFileListener() {
            @Override
            public void onResponse(boolean success, String url) {
                if (success) {
                    Message message = new Message(getTo(), Consts.MESSAGE_TYPE_OTHER, file.getName(), getConversationID(), conversationType);
                    message.addMediaURL(url);
                    sendMessage(message);
                    progress.dismiss();
                } else {
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Mesaj gönderilemedi", Toast.LENGTH_LONG).show();
                }
            }
        }, file);
    }


    //Mime typeye göre mesajın tipini döngürme
    public static int getMessageType(String mimeType) {
        // Substring checks in order: "image/jpeg" gives a picture, "video/mp4" a video,
        // "audio/mp4" audio, and "application/pdf" gives -1.
        if (mimeType.contains("image")) {
            return Consts.MESSAGE_TYPE_PICTURE;
        } else if (mimeType.contains("video")) {
            return Consts.MESSAGE_TYPE_VIDEO;
        } else if (mimeType.contains("audio")) {
            return Consts.MESSAGE_TYPE_AUDIO;
        }
        return -1;
    }

    /**
     * Uses reflection to find PopupMenu's private mPopup field and call setForceShowIcon(true) on
     * the helper it holds, so menu items show their icons; any Throwable is logged and the menu
     * stays as it was.
     */
    private void setForceShowIcon(PopupMenu popupMenu) {
        try {
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLoadMore(Date lastTouchedDate) {
        // Local storage is tried first; only when it has no older page is a history request sent
        // over the socket with the date and any clearDate.
        if (!loadNextMessagesFromLocalStorage(false)) {
            if (conversation != null || group != null || channel != null) {
                Date clearDate = null;
                if (conversation != null && conversation.clearDate != null) {
                    clearDate = conversation.clearDate;
                } else if (group != null && group.clearDate != null) {
                    clearDate = group.clearDate;
                } else if (channel != null && channel.clearDate != null) {
                    clearDate = channel.clearDate;
                }
                UserInfo.sendToSocket(UserInfo.getConversationHistory(lastTouchedDate, clearDate, uniqueID));
            }
        }
    }

    @Override
    public void onLoadNext() {
        // Loads up to LIMIT rows newer than getAfterDate and inserts them at the newest end
        // without forcing a scroll; exceptions such as a missing chat object are logged.
        try {
            List<Message> messages = null;
            if (conversationType == 0) {
                messages = UserInfo.database.messageModel().getMessagesInConversationAfter(conversation.ConversationID, getAfterDate(), LIMIT);
            } else if (conversationType == 1) {
                messages = UserInfo.database.messageModel().getMessagesInGroupChatAfter(group.GroupID, getAfterDate(), LIMIT);
            } else if (conversationType == 2) {
                messages = UserInfo.database.messageModel().getMessagesInGroupChatAfter(channel.ChannelID, getAfterDate(), LIMIT);
            }
            if (messages != null && messages.size() > 0) {
                addNewMessagesForward(messages, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Mediaplayer işlemlerini helper a yaptırıyorum
    private MediaPlayerHelper mph;

    @Override
    public void startMp(String messageID, String url, AudioMessageHolder holder) {
        mph.startMp(messageID, url, holder);
    }

    @Override
    public void pauseMp() {
        mph.pauseMp();
    }

    @Override
    public void resumeMp(int progress) {
        mph.resumeMp(progress);
    }

    @Override
    public String getLastMessageID() {
        // ID of the audio message the helper last played, so holders can tell whether they are the
        // active one.
        return mph.lastMessageID;
    }

    @Override
    public ChatAdapter getAdapter() {
        // Returns the current adapter, which is a different object after each clearing load.
        return adapter;
    }

    //Cevap mesajına tıklandığında cevaplanan mesaja git
    @Override
    public void goToReplyMessage(String replyMessageID) {
        // Only searches rows already loaded; a reply to a message outside the loaded window does
        // nothing.
        List<Message> mMessageList = adapter.mMessageList;
        if (mMessageList == null || mMessageList.size() == 0) {
            return;
        }
        for (int i = 0; i < mMessageList.size(); i++) {
            if (mMessageList.get(i).MessageID != null) {
                if (mMessageList.get(i).MessageID.contentEquals(replyMessageID)) {
                    recyclerView.scrollToPosition(i);
                    // Rebinding the row after scrolling lets the adapter redraw it at its
                    // position.
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    //Reply işlemlerinin ayarlanması
    @Override
    public void onReply(Message message) {
        // The reply bar shows the sender's visible name from the contact table and the message's
        // notification text.
        replyMessage = message;
        rlReply.setVisibility(View.VISIBLE);
        tvReplyTitle.setText(UserInfo.database.contactModel().getContactVisibleName(replyMessage.From));
        tvReplyMessage.setText(replyMessage.getNotificationText());
    }


    //Mesaj bilgi sayfasına gitme
    @Override
    public void onInfo(Message message) {
        Intent intent = new Intent(ChatActivity.this, MessageInfoActivity.class);
        // The message is handed over through a static field before the info screen starts.
        MessageInfoActivity.message = message;
        startActivity(intent);
    }

    @Override
    public void onRemoveStar(Message message) {

    }

    //Mesajı iletme işlemi
    @Override
    public void onForward(Message message) {
        Intent intent = new Intent(ChatActivity.this, ForwardActivity.class);
        // Forwards a single message through the same static handoff as onForwardMenu, without
        // sorting.
        ForwardActivity.messages = Collections.singletonList(message);
        ForwardActivity.chatActivity = this;
        startActivity(intent);
    }

    @Override
    public String getUniqueID() {
        return uniqueID;
    }

    @Override
    public boolean isStarMenu() {
        return false;
    }

    @Override
    public String getGroupID() {
        // Returns the group ID, else the channel ID, else an empty string for one-to-one chats.
        if (group != null) {
            return group.GroupID;
        } else if (channel != null) {
            return channel.ChannelID;
        } else {
            return "";
        }
    }

    @Override
    public String getContactID() {
        if (conversation != null) {
            return conversation.ContactID;
        }
        return "";
    }

    @Override
    public String getConversationID() {
        if (conversation != null) {
            return conversation.ConversationID;
        }
        return "";
    }

    @Override
    public int getConversationType() {
        return conversationType;
    }

    @Override
    public void sendMessage(Message message, boolean clearBox) {
        // Clears the input after sending only when asked, for callers such as the media preview
        // that send text along with an attachment.
        sendMessage(message);
        if (clearBox) {
            etMessage.setText("");
        }
    }

    @Override
    public ChatActivity getChatActivity() {
        return this;
    }


}

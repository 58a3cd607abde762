/*
 * Lists starred messages, either all of them or only those of one conversation or group, picked by
 * the static uniqueID and conversationType set before launch. onCreate builds the RecyclerView,
 * StarAdapter and MediaPlayerHelper, loads stars through initMessages and attaches a debounced
 * text filter over the loaded list. showChat compares the star's date with a message date read
 * from the database; if the star is older it requests history over the socket and shows loading,
 * keeping the star in waitingStarMessage, which isWaiting checks and openChatActivity consumes to
 * open ChatActivity. As a MessageListener it hands audio calls to the helper, sends forwarding to
 * ForwardActivity and leaves the other callbacks empty.
 */
package com.quaberix.msgframework.ui.star;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.Star;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.chat.MediaPlayerHelper;
import com.quaberix.msgframework.ui.chat.adapters.AudioMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.MessageListener;
import com.quaberix.msgframework.ui.chat.forward.ForwardActivity;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StarMessagesActivity extends BaseActivity implements MessageListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a screen exists;
     * isWaiting depends on that.
     */
    private static StarMessagesActivity instance;
    private MediaPlayerHelper mph;
    /**
     * Full list loaded by initMessages; the adapter shows either it or a filtered copy, and
     * onRemoveStar edits it in place.
     */
    private List<Star> messages;
    private StarAdapter adapter;
    public RecyclerView rvMessages;
    /**
     * Set by showChat and cleared by openChatActivity after it starts ChatActivity.
     */
    public static Star waitingStarMessage;//yükleme bittiğinde ChatActivity'e yönlendirme yapmak için bu değişkeni kullanıyoruz.

    /**
     * 0 selects the conversation queries; 1 and 2 both use the group star query in initMessages,
     * and showChat treats every nonzero value as a group.
     */
    public static int conversationType;
    /**
     * Null or empty means every star is listed; otherwise it is the ID of the one conversation or
     * group to list.
     */
    public static String uniqueID;

    private EditText etSearch;
    private TextView tvNoData;

    /**
     * Only afterTextChanged acts; the other two callbacks are required by TextWatcher and do
     * nothing.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Cancelling the pending search before posting debounces typing: keys pressed 100 ms
            // apart run one search, 300 ms after the last key.
            MessageApplication.mainHandler.removeCallbacks(searchRunnable);
            MessageApplication.mainHandler.postDelayed(searchRunnable, 300);
        }
    };

    /**
     * Filters the full list by case-insensitive substring of Body, e.g. "ell" matches "Hello";
     * empty text restores the full list. onRemoveStar also calls run directly.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            String str = etSearch.getText().toString();

            if (str.length() > 0) {
                List<Star> filteredMessages = new ArrayList<>();
                for (Star s : messages) {
                    if (s.Body.toLowerCase().contains(str.toLowerCase())) {
                        filteredMessages.add(s);
                    }
                }

                adapter.setMessages(filteredMessages);
            } else {
                adapter.setMessages(messages);
            }
            refreshNoDataVisibility();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_star_messages);
        instance = this;

        rvMessages = findViewById(R.id.rv_messages);
        rvMessages.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // messages is still null here; the loaded list reaches the adapter later through the
        // setMessages that initMessages posts.
        adapter = new StarAdapter(this, this, messages, this);
        rvMessages.setAdapter(adapter);
        // The helper needs both the RecyclerView and the adapter, so it is built after them.
        mph = new MediaPlayerHelper(this, rvMessages, adapter);

        tvNoData = findViewById(R.id.tvNoData);

        // tvNoData must be found before this call, because the refresh posted by initMessages
        // updates it.
        initMessages();

        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(textWatcher);
    }

    /**
     * Picks the star query from uniqueID and conversationType, then posts the adapter update to
     * the main handler, so when called from onCreate the update runs after onCreate returns.
     */
    public void initMessages() {
        if (uniqueID == null || uniqueID.length() == 0) {
            messages = UserInfo.database.starModel().getAllStars();
        } else {
            // A type other than 0, 1 or 2 leaves messages as it was, which is null on the first
            // call.
            if (conversationType == 0)
                messages = UserInfo.database.starModel().getStarsInConversation(uniqueID);
            else if (conversationType == 1)
                messages = UserInfo.database.starModel().getStarsInGroup(uniqueID);
            else if (conversationType == 2)
                messages = UserInfo.database.starModel().getStarsInGroup(uniqueID);
        }

        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setMessages(messages);
                refreshNoDataVisibility();
            }
        });
    }

    /**
     * True only while a screen exists and a star is pending whose unique ID equals the argument;
     * the argument must be non-null.
     */
    public static boolean isWaiting(String uniqueID) {
        if (instance != null && waitingStarMessage != null) {
            return uniqueID.contentEquals(waitingStarMessage.getUniqueID());
        }
        return false;
    }

    public static StarMessagesActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the player here covers the screen closing by ways other than onBack.
        mph.releaseMp();
        instance = null;
    }

    /**
     * The star is stored first because openChatActivity reads waitingStarMessage when its posted
     * runnable runs.
     */
    public void showChat(Star starMessage) {
        waitingStarMessage = starMessage;

        Message latestMessage;
        // Type 0 uses the conversation query, any other type the group query; both take the star's
        // unique ID and date.
        if (conversationType == 0)
            latestMessage = UserInfo.database.messageModel().getFirstUnstarMessageInConversation(starMessage.getUniqueID(), starMessage.CreateDate);
        else
            latestMessage = UserInfo.database.messageModel().getFirstUnstarMessageInGroup(starMessage.getUniqueID(), starMessage.CreateDate);

        Date date;
        // Without a matching message the current time becomes the upper bound.
        if (latestMessage != null)
            date = latestMessage.CreateDate;
        else
            date = new Date();


        // If the star is older than that date, history is requested from that date back to one
        // second before the star, e.g. a star at 10:00:05 gives 10:00:04 as the lower end.
        if (starMessage.CreateDate.before(date)) {
            //Veritabanına kadar olanlar arasında mesajı aramak lazım.

            Date before = starMessage.CreateDate;
            Calendar cal = Calendar.getInstance();
            cal.setTime(before);
            cal.add(Calendar.SECOND, -1);
            before = cal.getTime();

            boolean isSend = UserInfo.sendToSocket(UserInfo.getConversationHistory(date, before, starMessage.getUniqueID()));
            // A sent request shows loading and leaves the jump pending; a failed send opens the
            // chat at once.
            if (isSend) {
                showLoading();
            } else {
                openChatActivity();
            }
        } else {
            openChatActivity();
        }
    }

    /**
     * Runs on the main handler and reads waitingStarMessage at that moment; for a type above 0
     * ChatActivity gets the star's To as its ID, otherwise its ConversationID.
     */
    public void openChatActivity() {
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatActivity.conversationType = waitingStarMessage.ConversationType;
                if (waitingStarMessage.ConversationType > 0)
                    ChatActivity.uniqueID = waitingStarMessage.To;
                else
                    ChatActivity.uniqueID = waitingStarMessage.ConversationID;

                Intent intent = new Intent(StarMessagesActivity.this, ChatActivity.class);
                intent.putExtra("waitingMessageID", waitingStarMessage.MessageID);
                startActivity(intent);
                // Clearing the pending star makes isWaiting return false afterwards; closeLoading
                // runs whether or not loading was shown.
                waitingStarMessage = null;
                closeLoading();
            }
        });
    }

    private void refreshNoDataVisibility() {
        // Uses the adapter's count, so an empty search result shows the notice too; the text
        // depends on whether one conversation is scoped.
        tvNoData.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

        if (uniqueID == null || uniqueID.length() == 0) {
            tvNoData.setText("Yıldızlı mesaj bulunmuyor.");
        } else {
            tvNoData.setText("Bu konuşmada yıldızlı mesaj bulunmuyor.");
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through onBack so the player is released before finishing.
        onBack(null);
    }

    public void onBack(View view) {
        mph.releaseMp();
        finish();
    }

    @Override
    public ChatActivity getChatActivity() {
        // No ChatActivity is behind this screen; isStarMenu below reports true for it instead.
        return null;
    }

    @Override
    public boolean isStarMenu() {
        return true;
    }

    @Override
    public void onRemoveStar(Message message) {
        // Null or empty input is ignored. The star is matched by MessageID and removed from the
        // full list; the search then runs again so the shown list drops it too.
        if (message == null || messages == null || messages.size() == 0) {
            return;
        }

        Star star = null;
        for (Star s : messages) {
            // Only the first star with an equal MessageID is removed.
            if (s.MessageID.contentEquals(message.MessageID)) {
                star = s;
                break;
            }
        }

        if (star != null) {
            messages.remove(star);
            // Rerunning the search at once rebuilds the shown list from the edited full list,
            // keeping the current filter.
            searchRunnable.run();
        }

        // Runs even when no star matched.
        adapter.notifyDataSetChanged();
        refreshNoDataVisibility();
    }

    @Override
    public void onInfo(Message message) {

    }

    @Override
    public void onReply(Message message) {

    }

    @Override
    public void onForward(Message message) {
        // A one-item list is placed in ForwardActivity's static field before the start;
        // chatActivity is null because no chat screen is the source.
        Intent intent = new Intent(this, ForwardActivity.class);
        List<Message> forwardMessages = new ArrayList<>();
        forwardMessages.add(message);
        ForwardActivity.messages = forwardMessages;
        ForwardActivity.chatActivity = null;
        startActivity(intent);
    }

    @Override
    public void onCall(Message message, boolean isVideo) {

    }

    @Override
    public void onLoadMore(final Date date) {

    }

    @Override
    public void onLoadNext() {
    }

    @Override
    public void goToReplyMessage(String messageID) {
    }

    //region MediaPlayer_Helper
    @Override
    public void startMp(String messageID, String filePath, AudioMessageHolder holder) {
        // Audio playback callbacks go straight to the helper built in onCreate.
        mph.startMp(messageID, filePath, holder);
    }

    @Override
    public void pauseMp() {
        mph.pauseMp();
    }

    @Override
    public void resumeMp(int position) {
        mph.resumeMp(position);
    }

    @Override
    public String getLastMessageID() {
        // Reads the helper's lastMessageID field.
        return mph.lastMessageID;
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }
    //endregion
}

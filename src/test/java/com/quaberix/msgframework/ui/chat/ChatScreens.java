package com.quaberix.msgframework.ui.chat;

import static com.quaberix.baselibrary.TestSupport.find;
import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.ui.chat.adapters.BaseMessageHolder;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Base of the chat tests: the chat screens as the user reaches and works them, on a phone-sized screen (a chat
 * shows a dozen rows); the screens a test opened are closed after it, so none of them hears the next test's packets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class ChatScreens {
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The device's storage is where the app's file directory (a constant) points. */
    @Before
    public void setUpStorage() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(new File(Consts.LOCAL_FILE_DIR).getParentFile().toPath());
        TestSupport.forgetFileProviderRoots();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        screens.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Mehmet writes first (so the chat is in Ayşe's list); the app logs Ayşe in and she opens the chat from the list. */
    public static ChatActivity openChat(Peer mehmet) throws Exception {
        String hello = "Merhaba " + System.nanoTime();
        mehmet.send(mehmet.message(AYSE, hello));
        mehmet.await(Peer.task("info", "md"));
        MessagingTestSupport.login(AYSE);
        ChatActivity chat = openFromList("Mehmet Kaya");
        waitForRow(chat, hello);
        return chat;
    }

    /** Opens the chat from the conversation list as the user does: the main screen, then a tap on the row named name. */
    public static ChatActivity openFromList(String name) throws Exception {
        MainActivity main = open(Robolectric.buildActivity(MainActivity.class));
        RecyclerView list = main.findViewById(R.id.rv_conversation);
        View[] row = new View[1];
        TestSupport.waitFor(() -> (row[0] = TestSupport.row(list, name)) != null);
        row[0].performClick();
        return start(ChatActivity.class, shadowOf(main).getNextStartedActivity());
    }

    public static <T extends Activity> T open(ActivityController<T> controller) {
        screens.add(controller);
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = open(Robolectric.buildActivity(type, intent));
        TestSupport.waitFor(() -> true);
        return activity;
    }

    /** Taps the attach button, then the choice; a picker's answer is the file (none for the contact picker's fixed answer). */
    public static void attach(ChatActivity chat, int choice, File file) {
        chat.findViewById(R.id.btn_add).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlMessageType).getVisibility());
        chat.findViewById(choice).performClick();
        Intent picker = startedForResult(chat, null);
        Intent answer = new Intent().setData(file != null ? Uri.fromFile(file) : ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, answer);
    }

    /** The newest screen started for a result (with the action, when given); those started before it are skipped. */
    public static Intent startedForResult(Activity activity, String action) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent found = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode >= 0 && (action == null || action.equals(next.intent.getAction()))) found = next.intent;
        }
        assertNotNull("no screen started for a result", found);
        return found;
    }

    public static File file(String name, String content) throws Exception {
        File file = new File(Consts.LOCAL_FILE_DIR, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static boolean isType(JsonObject packet, int type) {
        return "message".equals(str(packet, "Type")) && packet.has("MessageType") && packet.get("MessageType").getAsInt() == type;
    }

    public static String url(JsonObject message) {
        return message.getAsJsonArray("MediaURLs").get(0).getAsString();
    }

    /** A message of the peer with one file, as the app writes it. */
    public static JsonObject media(Peer peer, int type, String body, String url) {
        JsonObject m = peer.message(AYSE, body);
        m.addProperty("MessageType", type);
        JsonArray urls = new JsonArray();
        urls.add(url);
        m.add("MediaURLs", urls);
        return m;
    }

    /** A group the peer creates with the members (Owner: the peer), as the app's create screen sends it; its ID. */
    public static String createGroup(Peer owner, String name, String... members) throws Exception {
        String groupID = Utility.getRandomID();
        JsonObject create = owner.packet("set", "create_group");
        create.addProperty("GroupID", groupID);
        create.addProperty("GroupName", name);
        JsonArray participants = new JsonArray();
        for (String member : members) participants.add(member);
        create.add("Participants", participants);
        owner.send(create);
        owner.await(p -> "create_group".equals(str(p, "Task")) && groupID.equals(str(p.getAsJsonObject("Group"), "GroupID")));
        return groupID;
    }

    /** The peer sends the message; its row shows and the list settles (a new row scrolls the list to it). */
    public static BaseMessageHolder receive(ChatActivity chat, Peer peer, JsonObject message) throws Exception {
        peer.send(message);
        BaseMessageHolder row = waitForHolder(chat, m -> m.MessageID.equals(str(message, "MessageID")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return row;
    }

    /** Long-presses the row of the message and picks the menu item. */
    public static void menu(ChatActivity chat, String messageID, int item) throws Exception {
        BaseMessageHolder row = waitForHolder(chat, m -> m.MessageID.equals(messageID));
        row.rlAllView.performLongClick();
        MessagingTestSupport.pick(item);
        TestSupport.waitFor(() -> true);
    }

    /** Drags the row to the right past the reply point and lets go. */
    public static void swipeRight(ChatActivity chat, View row) {
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f, step = 20 * chat.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 6; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + step * i, y, 0));
            rv.draw(new Canvas(bitmap));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + step * 6, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The chat row whose body reads text, waiting until it is drawn. */
    public static View waitForRow(ChatActivity chat, String text) throws Exception {
        return waitForHolder(chat, m -> text.equals(m.Body)).itemView;
    }

    public static BaseMessageHolder waitForHolder(ChatActivity chat, Predicate<Message> match) throws Exception {
        BaseMessageHolder[] found = new BaseMessageHolder[1];
        TestSupport.waitFor(() -> (found[0] = holder(chat, match)) != null);
        return found[0];
    }

    /** The laid-out row of the message that matches, or null. */
    public static BaseMessageHolder holder(ChatActivity chat, Predicate<Message> match) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = chat.findViewById(R.id.rv_chat);
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder vh = rv.getChildViewHolder(rv.getChildAt(i));
            if (vh instanceof BaseMessageHolder && ((BaseMessageHolder) vh).message != null && match.test(((BaseMessageHolder) vh).message))
                return (BaseMessageHolder) vh;
        }
        return null;
    }

    public static void waitForStatus(ChatActivity chat, String text, int drawable) throws Exception {
        TestSupport.waitFor(() -> {
            BaseMessageHolder row = holder(chat, m -> text.equals(m.Body));
            ImageView status = row == null ? null : row.itemView.findViewById(R.id.iv_message_status);
            return status != null && status.getDrawable() != null && shadowOf(status.getDrawable()).getCreatedFromResId() == drawable;
        });
    }

    /** The texts of the shown text views under root, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        find(root, v -> {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
            return false;
        });
        return texts;
    }
}

/*
 * Checks the host profile a user opens from a menu's details. Each test gets a fresh host with one
 * photoless menu and reaches the profile through the details screen's "hosted by" tap, as the app
 * does. The tests cover the rating, comments and photo shown, voting once per user, adding
 * comments, and opening a chat with the host. They also cover one vote dialog per touch sequence
 * and closing when the static host is gone. comments() also asserts that the list adapter and the
 * loaded response agree in size each time it is read.
 */
package com.mellatix.user_activities.base;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.click;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static com.mellatix.user_activities.UserSideSupport.ORANGE;
import static com.mellatix.EatAndShareTestSupport.PASSWORD;
import static com.mellatix.EatAndShareTestSupport.api;
import static com.mellatix.user_activities.UserSideSupport.shownColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.CommentItem;
import com.mellatix.models.MenuItem;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.UserSideSupport;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserShowHostProfileTest {
    private UserItem host;
    private MenuItem menu;

    @Before
    public void setUp() throws Exception {
        UserSideSupport.reset();
        // The host gets an uploaded ORANGE photo so the profile image can be checked by colour.
        host = EatAndShareTestSupport.newUser(2, "Ayla Host", EatAndShareTestSupport.upload(ORANGE));
        // The "-" photo arguments give the menu no photos; only the host's photo matters here.
        menu = UserSideSupport.addMenu(host, "Mezes " + System.nanoTime(), "14", new LatLng(40.99, 29.03), "-", "-", "-");
    }

    /** From the menu's details, taps "hosted by" and opens the host profile it starts. */
    private static UserShowHostProfile openFromMenu(MenuItem menu) throws Exception {
        EatAndShareApplication.getInstance().setSelectedMenuItem(menu);
        UserMenuDetailsActivity details = Robolectric.buildActivity(UserMenuDetailsActivity.class).setup().get();
        details.findViewById(R.id.tv_hosted_by).performClick();
        // The tap starts the profile with an intent, which is opened as a running activity.
        return (UserShowHostProfile) EatAndShareTestSupport.open(shadowOf(details).getNextStartedActivity());
    }

    private static List<CommentItem> comments(UserShowHostProfile profile) {
        // The adapter's count and the response's list must match, so list and data are checked
        // together on every read.
        assertEquals(profile.commentsResponse.getCommentItems().size(),
                ((androidx.recyclerview.widget.RecyclerView) profile.findViewById(R.id.rv_comments)).getAdapter().getItemCount());
        return profile.commentsResponse.getCommentItems();
    }

    private static String text(UserShowHostProfile profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void hostProfile_ratingAndComments_voteReloadsRating_addComment() throws Exception {
        // A second user leaves one comment and a vote of 5 before the profile opens, so the first
        // load shows a rating and a comment.
        UserItem other = EatAndShareTestSupport.newUser(1, "Zehra Guest", "-");
        api().UserAddComment(other.getId(), host.getId(), "Lovely evening").execute();
        api().UserAddVote(other.getId(), host.getId(), 5).execute();
        UserItem me = EatAndShareTestSupport.newUser(1, "Can Guest", "-");
        // The voter and commenter must be a fresh user so their single vote per host is still
        // unused.
        EatAndShareTestSupport.logIn(me.getEmail(), PASSWORD, false);

        UserShowHostProfile profile = openFromMenu(menu);
        // The rating loads asynchronously and is shown with two decimals in brackets.
        TestSupport.waitFor(() -> "(5.00)".equals(text(profile, R.id.tv_rating)));
        assertEquals("Ayla Host", text(profile, R.id.tv_name));
        // The address shown is the host's own, not the menu's.
        assertEquals("Bahariye Cad. 7, Kadıköy", text(profile, R.id.tv_address));
        assertEquals(1, comments(profile).size());
        assertEquals("Lovely evening", comments(profile).get(0).getComment());
        UserSideSupport.waitFor(() -> Integer.valueOf(ORANGE).equals(shownColor(profile.ivProfile)));
        TestSupport.savePng(profile, "eas-user-host-profile");

        // a touch on the stars asks for a vote of 1-5; 3 and 5 make 4
        long t = SystemClock.uptimeMillis();
        // A touch down on the stars opens the vote dialog; its rating bar, rate, is then set
        // directly.
        profile.barRating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        profile.rate.setRating(3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The average becomes (5 + 3) / 2 = 4, and the bar is reloaded to match.
        TestSupport.waitFor(() -> "(4.00)".equals(text(profile, R.id.tv_rating)));
        assertEquals(4f, profile.barRating.getRating(), 0.01);
        // one vote per user and host
        profile.barRating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        profile.rate.setRating(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A second vote by the same user for the same host is refused with the vote error.
        waitForAlert(R.string.vote_error);
        // The server's average is unchanged at 4 after the refused vote.
        assertEquals("4.0", api().GetHostVoteService(host.getId()).execute().body());

        // a comment under 3 letters is not sent; a longer one goes on top at once and to the server
        profile.ivAddComment.performClick();
        // Two letters are below the three-letter minimum, so nothing is added or sent.
        typeInDialog("ok");
        assertEquals(1, comments(profile).size());
        profile.ivAddComment.performClick();
        typeInDialog("Great host, thanks!");
        // The new comment is put at index 0 locally before the server's success alert appears.
        assertEquals("Great host, thanks!", comments(profile).get(0).getComment());
        waitForAlert(R.string.comment_added_successfull);
        List<CommentItem> onServer = api().GetComments(host.getId()).execute().body().getCommentItems();
        // The server now holds the earlier comment and this one, newest first, attributed to the
        // logged-in user.
        assertEquals(2, onServer.size());
        assertEquals("Great host, thanks!", onServer.get(0).getComment());
        assertEquals(me.getId(), onServer.get(0).getUserItem().getId());
    }

    /** Types into the EditText of the latest dialog and presses its positive button. */
    private static void typeInDialog(String text) {
        // The comment dialog is the latest alert; its EditText is found by type because no id is
        // used here.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) TestSupport.find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts, so the list reflects the result on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageHost_opensChatWithHostEmail() throws Exception {
        EatAndShareTestSupport.logIn(USER_EMAIL, USER_PASSWORD, false);
        UserShowHostProfile profile = openFromMenu(menu);
        click(profile, R.string.send_message);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Conversation type 0 and the local database's conversation id for the host's email are
        // what the chat opens with.
        assertEquals(0, ChatActivity.conversationType);
        assertEquals(UserInfo.database.conversationModel().getConversation(host.getEmail()).ConversationID, ChatActivity.uniqueID);
        // The profile closes as it hands over to the chat.
        assertTrue(profile.isFinishing());
        ChatActivity open = (ChatActivity) EatAndShareTestSupport.open(chat);
        // the chat's top bar names the host
        TestSupport.waitFor(() -> TestSupport.withText(open.getWindow().getDecorView(), "Ayla Host") != null);
    }

    @Test
    public void tapOnStars_opensOneVoteDialog() throws Exception {
        EatAndShareTestSupport.logIn(USER_EMAIL, USER_PASSWORD, false);
        UserShowHostProfile profile = openFromMenu(menu);
        long t = SystemClock.uptimeMillis();
        // A full down, move and up sequence must still open only one vote dialog.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            profile.barRating.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
        }
        // Only dialogs with the vote prompt as their message are counted, so other dialogs can't
        // affect the count.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Set Your Vote".contentEquals(shadowOf((AlertDialog) d).getMessage())).count());
    }

    @Test
    public void reopenedWithoutItsHost_closesInsteadOfCrashing() {
        // The profile reads its host from this static field; with it null, onCreate must finish
        // instead of using it.
        UserShowHostProfile.user = null;   // as after the process was killed in the background
        assertTrue(Robolectric.buildActivity(UserShowHostProfile.class).setup().get().isFinishing());
    }
}

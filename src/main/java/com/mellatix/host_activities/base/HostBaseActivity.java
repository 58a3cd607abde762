/*
 * Runs the host side's bottom tab bar, where each of four tabs swaps a new fragment into one
 * container and tints its own icon and label. onCreate binds the tab views and shows the menus
 * fragment. It then asks the user to open location settings when location is off, and reapplies
 * the static tab index when the activity is being recreated. The static participantsListener lets
 * the menus adapter switch this activity to the inbox tab, and onActivityResult hands results for
 * request code 1000 to every attached fragment.
 */
package com.mellatix.host_activities.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mellatix.R;
import com.mellatix.host_activities.inbox.HostInboxFragment;
import com.mellatix.host_activities.menus.HostMenusAdapter;
import com.mellatix.host_activities.menus.HostMenusFragment;
import com.mellatix.host_activities.profile.HostProfileFragment;
import com.mellatix.utils.AlertDialogUtil;
import com.quaberix.msgframework.ui.main.ConversationFragment;

public class HostBaseActivity extends FragmentActivity implements View.OnClickListener, HostMenusAdapter.OpenParticipantsListener{

    LinearLayout tabMenus, tabInbox, tabChat, tabProfile;
    TextView tvMenus, tvInbox, tvChat, tvProfile;
    ImageView ivMenus, ivInbox, ivChat, ivProfile;
    /**
     * The application context, used only to resolve colors and strings; it is set in onCreate
     * before setBottomTabs and the first open*Fragment call read it.
     */
    Context context;
    /**
     * Set to the current instance in onCreate so the menus adapter can reach it statically; it
     * holds whichever activity was created last, until that one is destroyed.
     */
    public static HostMenusAdapter.OpenParticipantsListener participantsListener;

    /**
     * Static, so the chosen tab outlives the activity instance; a fresh start (no saved state)
     * resets it to 0. onCreate opens the explore tab, and 1 or 3 replace it with their tab; any
     * other value keeps the explore tab.
     */
    public static int currentTabIndex = 0;



    public void onLogOut() {

    }
    @Override public void onBackPressed() {
        // Back press is ignored
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The static is cleared only while it still points at this instance, so a newer activity
        // that registered itself before this one is destroyed keeps its registration.
        if (participantsListener == this) participantsListener = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mellatix.R.layout.activity_host_base);

        // Registered before any fragment is shown, so a menus adapter built by the first fragment
        // can already reach this activity.
        participantsListener = this;

        context = getApplicationContext();

        // Must run before any open*Fragment call, because those methods dereference the icon and
        // label fields that are bound here.
        setBottomTabs();

        openExploreFragment();

        // Used as the positive action of the location prompt below: it opens the system location
        // settings screen and leaves this activity underneath.
        DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        };

        int locationMode = 0;

        // When the location mode setting cannot be read, the exception is only printed and no
        // prompt is shown, so startup goes on as if location were on.
        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                AlertDialogUtil.showTwoButtonAlert(HostBaseActivity.this, context.getString(R.string.open_gps), openSettingsListener);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (savedInstanceState == null) currentTabIndex = 0;
        // The explore fragment was already committed above, so a restored index of 1 or 3 commits
        // a second replace that swaps it out and retints the tab bar; index 2 is not restored
        // here.
        if(currentTabIndex == 1) openInboxFragment();
        else if(currentTabIndex == 3) openProfileFragment();
    }

    public void setBottomTabs() {

        tabMenus = (LinearLayout)findViewById(R.id.host_bottom_tab_explore);
        tabInbox = (LinearLayout)findViewById(R.id.host_bottom_tab_inbox);
        tabChat = (LinearLayout)findViewById(R.id.user_bottom_tab_chat);
        tabProfile = (LinearLayout)findViewById(R.id.host_bottom_tab_profile);

        tabMenus.setOnClickListener(this);
        tabInbox.setOnClickListener(this);
        tabChat.setOnClickListener(this);
        tabProfile.setOnClickListener(this);

        ivMenus = (ImageView)findViewById(R.id.host_bottom_tab_explore_image);
        ivInbox = (ImageView)findViewById(R.id.host_bottom_tab_inbox_image);
        ivChat = (ImageView)findViewById(R.id.user_bottom_tab_chat_image);
        ivProfile = (ImageView)findViewById(R.id.host_bottom_tab_profile_image);

        tvMenus = (TextView)findViewById(R.id.host_bottom_tab_explore_text);
        tvInbox = (TextView)findViewById(R.id.host_bottom_tab_inbox_text);
        tvChat = (TextView)findViewById(R.id.user_bottom_tab_chat_text);
        tvProfile = (TextView)findViewById(R.id.host_bottom_tab_profile_text);


    }

    @Override
    public void onClick(View v) {
        // Each tab click stores its index in the static field before switching, which is what lets
        // onCreate restore inbox or profile after recreation; views with other IDs fall through
        // and change nothing.
        switch (v.getId()) {
            case R.id.host_bottom_tab_explore:
                currentTabIndex = 0;
                openExploreFragment();
                break;
            case R.id.host_bottom_tab_inbox:
                currentTabIndex = 1;
                openInboxFragment();
                break;
            case R.id.user_bottom_tab_chat:
                currentTabIndex = 2;
                openChatFragment();
                break;
            case R.id.host_bottom_tab_profile:
                currentTabIndex = 3;
                openProfileFragment();
                break;
        }
    }

    /**
     * Every open*Fragment replaces the container with a new fragment instance, resets all tabs to
     * black and then tints only the chosen tab with the accent color.
     */
    private void openExploreFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, new HostMenusFragment()).commit();
        clearAllColors();
        ivMenus.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        tvMenus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
    }
    private void openInboxFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, new HostInboxFragment()).commit();
        clearAllColors();
        ivInbox.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        tvInbox.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
    }
    private void openChatFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, new ConversationFragment()).commit();
        clearAllColors();
        ivChat.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        tvChat.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
    }
    private void openProfileFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_view, new HostProfileFragment()).commit();
        clearAllColors();
        ivProfile.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
        tvProfile.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Removes every icon tint and resets every label to black, so that after the caller tints one
     * tab exactly one tab appears selected.
     */
    private void clearAllColors() {
        ivMenus.clearColorFilter();
        ivInbox.clearColorFilter();
        ivChat.clearColorFilter();
        ivProfile.clearColorFilter();
        tvMenus.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        tvInbox.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        tvChat.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        tvProfile.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super has delivered the results of fragment-started requests; past it, non-OK results are
        // dropped before the request code is checked.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            // Only request code 1000 is forwarded to every fragment; other codes are ignored here.
            case 1000 :
                // Forward the result to every attached fragment
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onParticipantsRequest() {
        // The inbox is shown without updating currentTabIndex, so if the activity is recreated
        // afterwards it restores the tab that was last clicked, not the inbox.
        openInboxFragment();
    }
}

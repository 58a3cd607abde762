/*
 * Hosts the user's main screen: a bottom bar of four tabs over one container, R.id.fragment_view.
 * The four tab fragments are created once per activity instance and added to the container
 * together, with only the explore fragment left visible. A tab click hides the fragment recorded
 * in active, shows the chosen one and re-tints the bar. On start, the activity also offers to open
 * location settings when location is switched off. Results with request code 1000 are passed on to
 * all attached fragments.
 */
package com.mellatix.user_activities.base;

import android.app.Activity;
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
import androidx.fragment.app.FragmentManager;

import com.mellatix.R;
import com.mellatix.user_activities.explore.UserExploreFragment;
import com.mellatix.user_activities.history.UserHistoryFragment;
import com.mellatix.user_activities.profile.UserProfileFragment;
import com.mellatix.utils.AlertDialogUtil;
import com.quaberix.msgframework.ui.main.ConversationFragment;

import java.util.List;

public class UserBaseActivity  extends FragmentActivity implements View.OnClickListener {
    ImageView ivExplore, ivInbox,ivChat,ivProfile;
    TextView tvExplore,tvInbox,tvChat,tvProfile;
    Context context;
    LinearLayout tabExplore,tabInbox,tabChat,tabProfile;
    /**
     * The inbox tab shows the history fragment (tag "2"). The chat tab shows the conversation
     * fragment (tag "3"). The profile tab shows the profile fragment (tag "4"). The explore tab
     * shows fragmentHome (tag "1").
     */
    final UserExploreFragment fragmentHome = new UserExploreFragment();
    final UserHistoryFragment fragmentEat = new UserHistoryFragment();
    final ConversationFragment fragmentDrink = new ConversationFragment();

    final UserProfileFragment fragmentBasket = new UserProfileFragment();


    /**
     * Tracks the fragment that is currently shown, so the next tab click knows what to hide. It
     * starts as fragmentHome because that is the only fragment added without hide().
     */
    private Fragment active = fragmentHome;
    final FragmentManager fm = getSupportFragmentManager();

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_base);

        // The application context is used only to resolve strings and colours here. The dialog
        // itself is given the activity.
        context = getApplicationContext();
        setBottomTabs();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                startActivity(intent);
            }
        };
        try {
            // A LOCATION_MODE of 0 is Settings.Secure.LOCATION_MODE_OFF. In that case a two-button
            // alert is shown, whose listener opens the system location settings. If the setting
            // cannot be read, only the stack trace is printed and no dialog appears.
            if(Settings.Secure.getInt(getContentResolver(),Settings.Secure.LOCATION_MODE) == 0)
            {
                AlertDialogUtil.showTwoButtonAlert(this,context.getString(R.string.open_gps),listener);

            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // After re-creation, the fragment manager restores the previous tab fragments under tags
        // "1" to "4". They are removed so that only the new field instances, which active and
        // onClick refer to, stay in the container.
        if (savedInstanceState != null) {
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            for (String tag : new String[]{"1", "2", "3", "4"}) {
                Fragment old = fm.findFragmentByTag(tag);
                if (old != null) ft.remove(old);
            }
            ft.commit();
        }
        // Each tab fragment is added in its own transaction. Three are hidden at once, and the
        // home fragment is added last and left visible, which matches the initial value of active.
        fm.beginTransaction().add(R.id.fragment_view, fragmentEat, "2").hide(fragmentEat).commit();
        fm.beginTransaction().add(R.id.fragment_view, fragmentDrink, "3").hide(fragmentDrink).commit();
        fm.beginTransaction().add(R.id.fragment_view, fragmentBasket, "4").hide(fragmentBasket).commit();
        fm.beginTransaction().add(R.id.fragment_view, fragmentHome, "1").commit();


    }
    /**
     * Must run after setContentView, because it looks up the tab views in the inflated layout. It
     * registers this activity as the click listener for all four tab containers.
     */
    public void setBottomTabs(){
        tabExplore =  findViewById(R.id.user_bottom_tab_explore);
        tabInbox =  findViewById(R.id.user_bottom_tab_inbox);
        tabChat =  findViewById(R.id.user_bottom_tab_chat);
        tabProfile =  findViewById(R.id.user_bottom_tab_profile);

        tabExplore.setOnClickListener(this);
        tabInbox.setOnClickListener(this);
        tabChat.setOnClickListener(this);
        tabProfile.setOnClickListener(this);

        ivExplore =  findViewById(R.id.user_bottom_tab_explore_image);
        ivInbox =  findViewById(R.id.user_bottom_tab_inbox_image);
        ivChat =  findViewById(R.id.user_bottom_tab_chat_image);
        ivProfile =  findViewById(R.id.user_bottom_tab_profile_image);

        tvExplore =  findViewById(R.id.user_bottom_tab_explore_text);
        tvInbox =  findViewById(R.id.user_bottom_tab_inbox_text);
        tvChat =  findViewById(R.id.user_bottom_tab_chat_text);
        tvProfile =  findViewById(R.id.user_bottom_tab_profile_text);

    }



    /**
     * Each case hides active, shows its target in one transaction, updates active, and then
     * re-tints the bar. For example, pressing profile while explore is showing hides fragmentHome
     * and shows fragmentBasket. Pressing the tab that is already active hides and shows the same
     * fragment, so it stays visible.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_bottom_tab_chat:

                fm.beginTransaction().hide(active).show(fragmentDrink).commit();
                active = fragmentDrink;
                clearAllColors();
                ivChat.setColorFilter(ContextCompat.getColor(context,R.color.colorAccent));
                tvChat.setTextColor( ContextCompat.getColor(context,R.color.colorAccent));
                break;
            case R.id.user_bottom_tab_explore:
                fm.beginTransaction().hide(active).show(fragmentHome).commit();
                active = fragmentHome;
                clearAllColors();
                ivExplore.setColorFilter(ContextCompat.getColor(context,R.color.colorAccent));
                tvExplore.setTextColor( ContextCompat.getColor(context,R.color.colorAccent));

                break;
            case R.id.user_bottom_tab_inbox:
                fm.beginTransaction().hide(active).show(fragmentEat).commit();
                active = fragmentEat;
                clearAllColors();
                ivInbox.setColorFilter(ContextCompat.getColor(context,R.color.colorAccent));
                tvInbox.setTextColor( ContextCompat.getColor(context,R.color.colorAccent));
                break;


            case R.id.user_bottom_tab_profile:
                fm.beginTransaction().hide(active).show(fragmentBasket).commit();
                active = fragmentBasket;
                clearAllColors();
                ivProfile.setColorFilter(ContextCompat.getColor(context,R.color.colorAccent));
                tvProfile.setTextColor( ContextCompat.getColor(context,R.color.colorAccent));
                break;
        }
    }
    /**
     * Clears every icon tint and sets every label to black. The caller then tints only the
     * selected tab with the accent colour.
     */
    private void clearAllColors(){
        ivExplore.clearColorFilter();
        ivInbox.clearColorFilter();
        ivChat.clearColorFilter();

        ivProfile.clearColorFilter();


        tvExplore.setTextColor( ContextCompat.getColor(context,R.color.colorBlack));
        tvInbox.setTextColor( ContextCompat.getColor(context,R.color.colorBlack));
        tvChat.setTextColor( ContextCompat.getColor(context,R.color.colorBlack));

        tvProfile.setTextColor( ContextCompat.getColor(context,R.color.colorBlack));
    }


    /**
     * super delivers the results of fragment-started requests. Beyond that, only successful results
     * with request code 1000 are forwarded, and they go to every attached fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 1000){
            // getFragments includes the hidden tab fragments. So every tab fragment receives the
            // result, whichever tab is on screen.
            List<Fragment> frags = getSupportFragmentManager().getFragments();

            for(Fragment fragment : frags){
                fragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * The body is empty and super is not called, so the back button does nothing on this screen
     * and never finishes it.
     */
    @Override
    public void onBackPressed() {
    }

    public void onLogOut() {
    }
}

/*
 * Hosts three tab fragments in one frame layout and switches between them with the bottom
 * navigation by hiding and showing them, so each fragment stays added and keeps its state.
 * onCreate either reuses fragments the FragmentManager restored under their tags or creates all
 * three. It then acts on two pieces of static state set from outside. One is a pending version
 * record, compared against the installed version and shown as an update dialog once storage
 * permission is granted. The other is a pending chat ID that opens ChatActivity. Public static
 * fields record whether an instance is in the foreground and which instance is current.
 */
package com.quaberix.msgframework.ui.main;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaberix.baselibrary.activity.BaseActivityInterface;
import com.quaberix.baselibrary.ui.ProgressDialogInterface;
import com.quaberix.baselibrary.utils.DownloadFileFromURL;
import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.permission.PermissionRequester;
import com.quaberix.baselibrary.utils.permission.RuntimePermissionResultListener;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.socket.ResultParser;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.main.call.CallFragment;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.Utility;

public class MainActivity extends BaseActivity implements BaseActivityInterface {

    /**
     * True only between onResume and onPause, i.e. while this screen is in the foreground.
     */
    public static boolean isOpen;
    /**
     * Pending version record assigned from outside; onCreate handles it once and then nulls it, so
     * a later recreation does not show the update dialog again.
     */
    public static ResultParser.Version version;
    /**
     * Current instance, set in onCreate; onDestroy clears it only if it still points to this
     * object, so an older instance being destroyed after a newer one was created does not wipe the
     * newer reference.
     */
    public static MainActivity instance;
    private ConversationFragment conversationFragment;
    private CallFragment callFragment;
    private SettingsFragment settingsFragment;

    ProgressDialog mProgressDialog;

    /**
     * Each branch hides the two other fragments and shows the chosen one; nothing is replaced or
     * removed. Returning true marks the item as selected; an unknown id commits an empty
     * transaction.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int i = item.getItemId();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (i == R.id.navigation_conversations) {
                fragmentTransaction.hide(callFragment);
                fragmentTransaction.hide(settingsFragment);
                fragmentTransaction.show(conversationFragment);
            } else if (i == R.id.navigation_calls) {
                fragmentTransaction.hide(conversationFragment);
                fragmentTransaction.hide(settingsFragment);
                fragmentTransaction.show(callFragment);
            } else if (i == R.id.navigation_profile) {
                fragmentTransaction.hide(callFragment);
                fragmentTransaction.hide(conversationFragment);
                fragmentTransaction.show(settingsFragment);
            }
            fragmentTransaction.commit();

            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utility.log("testtest3 -> Main oncreate");
        instance = this;
        // After recreation the FragmentManager restores previously added fragments, and looking
        // them up by the tags used in add() avoids adding a second set on top.
        conversationFragment = (ConversationFragment) getSupportFragmentManager().findFragmentByTag("1");
        callFragment = (CallFragment) getSupportFragmentManager().findFragmentByTag("2");
        settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("3");
        // Otherwise all three are created and added in one transaction, with only the
        // conversations fragment left visible.
        if (conversationFragment == null || callFragment == null || settingsFragment == null) {
            conversationFragment = new ConversationFragment();
            callFragment = new CallFragment();
            settingsFragment = new SettingsFragment();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.add(R.id.frame_layout, conversationFragment, "1");
            fragmentTransaction.add(R.id.frame_layout, callFragment, "2");
            fragmentTransaction.add(R.id.frame_layout, settingsFragment, "3");
            fragmentTransaction.hide(callFragment);
            fragmentTransaction.hide(settingsFragment);
            fragmentTransaction.commit();
        }

        BottomNavigationView navView = findViewById(R.id.navigation);

        // The calls tab appears only if video or audio calling is enabled in Config.
        navView.getMenu().findItem(R.id.navigation_calls).setVisible(Config.videoCallEnabled || Config.audioCallEnabled);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the item programmatically runs the listener above, so the conversations tab is
        // the one shown after every onCreate, including a restore.
        navView.setSelectedItemId(R.id.navigation_conversations);
        if (version != null) {
            versionControl(version);
            version = null;
        }
        // A non-empty waitingForUniqueID means a chat is waiting to be opened. ChatActivity's
        // static fields are filled before it is started, and the ID is reset to "" so the chat
        // opens only once. The field must not be null, since length() is called on it.
        if (MessageApplication.waitingForUniqueID.length() > 0) {
            ChatActivity.conversationType = MessageApplication.waitingConversationType;
            ChatActivity.uniqueID = MessageApplication.waitingForUniqueID;
            Intent intent = new Intent(this, ChatActivity.class);
            startActivity(intent);
            MessageApplication.waitingForUniqueID = "";
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isOpen = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isOpen = false;
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Compares both versions as doubles. For example, installed version name "1.4" and server
     * Version 1.5 show the popup, while 1.4 or lower shows nothing. A version name such as "1.4.2"
     * makes Double.valueOf throw; the exception is caught and printed, and no dialog appears.
     */
    public void versionControl(ResultParser.Version version) {
        try {
            double newAppVersion = version.Version;
            double nowAppVersion = Double.valueOf(MessageApplication.getVersionName());
            String downloadLink = version.Link;
            String description = version.Description;
            if (newAppVersion > nowAppVersion) {
                showUpdatePopup(downloadLink,description,version.isForced);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Storage permissions are requested before any dialog is shown; if they are rejected, no
     * dialog appears. The dialog is built inside a Runnable posted to
     * MessageApplication.mainHandler. Both variants are non-cancelable, so back and outside taps
     * do not close them. The forced variant has only the download button. The other variant opens
     * the URL in a viewer or closes through its negative button.
     */
    private void showUpdatePopup(final String url, final String desc, final boolean isForced){
        PermissionRequester.requestPermission(getApplicationContext(), new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, new RuntimePermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                MessageApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isForced){
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("Yeni Sürüm Mevcut")
                                    .setMessage(desc)
                                    .setPositiveButton("İNDİR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Makes sure LOCAL_FILE_DIR exists before
                                            // DownloadFileFromURL starts with the given URL.
                                            FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
                                            new DownloadFileFromURL(MainActivity.this,url)
                                                    .execute();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                        else {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("Yeni Sürüm Mevcut")
                                    .setMessage(desc)
                                    .setPositiveButton("İNDİR", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(i);
                                        }
                                    })
                                    .setNegativeButton("Devam Et", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setCancelable(false)
                                    .create()
                                    .show();
                        }
                    }
                });

            }

            @Override
            public void onPermissionRejected() {

            }
        });
    }
    /**
     * Each call builds a new dialog and overwrites mProgressDialog, so closeLoading dismisses only
     * the most recent one.
     */
    @Override
    public void showLoading() {
        mProgressDialog = new ProgressDialogInterface.Builder()
                .context(this)
                .cancelable(false)
                .message("Lütfen bekleyiniz.")
                .create();
        mProgressDialog.show();
    }

    @Override
    public void closeLoading() {
        // Dismiss is skipped once the activity is destroyed, because its window no longer exists.
        if (!isDestroyed())
            mProgressDialog.dismiss();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError(String errorMessage) {

    }

    @Override
    public void startActivityWith(Intent intent) {
        startActivity(intent);
    }

    /**
     * Returns the application context, which outlives this activity, rather than the activity
     * itself.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }
}

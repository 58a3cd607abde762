/*
 * Sets up the app before any screen opens. onCreate copies the deployment settings into the
 * messaging framework's static Config and Consts, and into ApiClient.BASE_URL and
 * Consts.IMAGE_BASE_URL. It does this before super.onCreate(), so the values are in place when the
 * parent class starts. It then loads the typeface and the user-type names. Screens reach the
 * single instance through getInstance and share four things through it: the lazily built API
 * proxy, the user kept in shared preferences, the in-memory selected menu, and the static feature
 * and meal-type lists that loadFeatures replaces and the lookups read.
 */
package com.mellatix.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.mellatix.R;
import com.mellatix.login.LoginActivity;
import com.mellatix.models.FeatureItem;
import com.mellatix.models.MenuItem;
import com.mellatix.models.UserItem;
import com.mellatix.utils.SharedPreferencesUtil;
import com.mellatix.web_service.api.ApiClient;
import com.mellatix.web_service.api.ApiInterface;
import com.mellatix.web_service.response.MenusResponse;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.utils.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The EatAndShare application on top of the messaging framework's. It points every address and
 * switch at the deployment's settings (res/values/settings.xml) before the framework starts, and
 * holds the signed-in user, the selected menu and the feature and meal-type names.
 */
public class EatAndShareApplication extends MessageApplication {
    /**
     * Set at the start of onCreate, so it is null only before the application object is created.
     */
    private static EatAndShareApplication instance;
    /**
     * Null until onCreate has run.
     */
    private static Typeface typeface;
    /**
     * Null until onCreate has run, so getUserTypes and getUserType must not be called earlier.
     */
    private static List<String> userTypes;
    /**
     * Starts empty, so lookups return "" until the server's answer arrives.
     */
    private static List<FeatureItem> features = new ArrayList<>();
    private static List<FeatureItem> mealTypes = new ArrayList<>();

    /**
     * Built on first use by getApiService and reused for every later call.
     */
    private ApiInterface apiService;
    /**
     * Kept only in memory, so it is lost when the process ends; logOut sets it back to null.
     */
    private MenuItem selectedMenuItem;

    @Override
    public void onCreate() {
        instance = this;
        Resources r = getResources();
        com.quaberix.msgframework.utils.Consts.SERVICE_ADDRESS = r.getString(R.string.settings_service_address);
        com.quaberix.msgframework.utils.Consts.WS_ADDRESS = r.getString(R.string.settings_ws_address);
        Config.showPhoneNumber = r.getBoolean(R.bool.settings_show_phone_number);
        Config.encryptionEnabled = r.getBoolean(R.bool.settings_encryption_enabled);
        Config.smsVerificationEnabled = r.getBoolean(R.bool.settings_sms_verification_enabled);
        Config.isSslPinnigActive = r.getBoolean(R.bool.settings_ssl_pinning_active);
        Config.signalingServerIpPort = r.getString(R.string.settings_signaling_server);
        Config.stunServerIpPort = r.getString(R.string.settings_stun_server);
        Config.turnServerTcpIpPort = r.getString(R.string.settings_turn_server_tcp);
        Config.turnServerUdpIpPort = r.getString(R.string.settings_turn_server_udp);
        Config.turnServerUsername = r.getString(R.string.settings_turn_username);
        Config.turnServerPassword = r.getString(R.string.settings_turn_password);
        Config.signalingProjectId = r.getString(R.string.settings_signaling_project_id);
        Config.starEnabled = r.getBoolean(R.bool.settings_star_enabled);
        Config.ringtoneEnabled = r.getBoolean(R.bool.settings_ringtone_enabled);
        Config.pinEnabled = r.getBoolean(R.bool.settings_pin_enabled);
        Config.isPinEnabled = r.getBoolean(R.bool.settings_is_pin_enabled);
        Config.muteEnabled = r.getBoolean(R.bool.settings_mute_enabled);
        Config.logEnabled = r.getBoolean(R.bool.settings_log_enabled);
        Config.screenshotEnabled = r.getBoolean(R.bool.settings_screenshot_enabled);
        Config.searchMessages = r.getBoolean(R.bool.settings_search_messages);
        Config.isAddNewConversationEnabled = r.getBoolean(R.bool.settings_add_new_conversation_enabled);
        Config.profileNameSurnameEditable = r.getBoolean(R.bool.settings_profile_name_surname_editable);
        Config.audioCallEnabled = r.getBoolean(R.bool.settings_audio_call_enabled);
        Config.videoCallEnabled = r.getBoolean(R.bool.settings_video_call_enabled);
        Config.messageVersion = r.getInteger(R.integer.settings_message_version);
        ApiClient.BASE_URL = r.getString(R.string.settings_eatandshare_api_address);
        Consts.IMAGE_BASE_URL = r.getString(R.string.settings_image_base_url);
        super.onCreate();
        typeface = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSansCondensed.ttf");
        // Arrays.asList returns a fixed-size list backed by the array, so callers can read it but
        // not add to it or remove from it.
        userTypes = Arrays.asList(r.getStringArray(R.array.eas_user_types));
    }

    public static EatAndShareApplication getInstance() {
        return instance;
    }

    public ApiInterface getApiService() {
        // The proxy is created once; every later call returns the same object.
        if (apiService == null) {
            apiService = ApiClient.getClient().create(ApiInterface.class);
        }
        return apiService;
    }

    /**
     * The stored user, or null when nobody is signed in.
     */
    public UserItem getApplicationUser(Context context) {
        return SharedPreferencesUtil.getInstance(context).getApplicationUser();
    }

    /**
     * LoginActivity reads this stored user on its next start and skips the login form.
     */
    public void setApplicationUser(UserItem userItem, Context context) {
        SharedPreferencesUtil.getInstance(context).saveApplicationUser(userItem);
    }

    public MenuItem getSelectedMenuItem() {
        return selectedMenuItem;
    }

    public void setSelectedMenuItem(MenuItem selectedMenuItem) {
        this.selectedMenuItem = selectedMenuItem;
    }

    /**
     * Forgets the signed-in user (the stored mode stays) and ends the messaging session, then shows
     * the login screen alone.
     */
    public void logOut(Activity activity) {
        SharedPreferencesUtil.getInstance(activity).clearApplicationUSer();
        // Clears the menu so the next user does not see the previous user's selection.
        selectedMenuItem = null;
        com.quaberix.msgframework.ui.login.LoginActivity.logoutOperations();
        MessageApplication.closeMessageSocket();
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back cannot return to a
        // signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Asks the server for the feature and meal-type names; getFeatures and getMealType use the
     * last answer.
     */
    public void loadFeatures() {
        // The call runs asynchronously; on Android, Retrofit delivers these callbacks on the main
        // thread.
        getApiService().GetFeatures().enqueue(new Callback<MenusResponse>() {
            @Override
            public void onResponse(Call<MenusResponse> call, Response<MenusResponse> response) {
                // A null body, such as a non-2xx reply, leaves the lists from the last good answer
                // in place.
                if (response.body() != null) {
                    // Both lists are replaced as a whole rather than merged.
                    features = response.body().features;
                    mealTypes = response.body().mealtypes;
                }
            }

            @Override
            public void onFailure(Call<MenusResponse> call, Throwable t) {
                // A failure only logs the error; the lists keep their previous contents, which are
                // empty before any answer arrives.
                t.printStackTrace();
            }
        });
    }

    /**
     * Names of the ";"-separated feature ids, joined by ", ": "2;5" gives e.g. "Vegan, Garden".
     * Unknown ids are left out.
     */
    public static String getFeatures(String ids) {
        // Names follow the order of the ids, not the order of the list. A repeated id repeats its
        // name, so "2;2" gives the name twice. Ids are matched exactly, so " 5" with a space
        // matches nothing. Null or "" gives "".
        List<String> names = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(";")) {
                for (FeatureItem featureItem : features) {
                    if (String.valueOf(featureItem.id).equals(id)) names.add(featureItem.name);
                }
            }
        }
        return TextUtils.join(", ", names);
    }

    public static String getMealType(int id) {
        // Returns the first entry with the id. Before the lists load, every id gives "".
        for (FeatureItem mealType : mealTypes) {
            if (mealType.id == id) return mealType.name;
        }
        return "";
    }

    /**
     * Menus store the position of their user type in this list.
     */
    public static List<String> getUserTypes() {
        // Returns the fixed-size list built in onCreate.
        return userTypes;
    }

    public static String getUserType(int index) {
        // Out of range returns "", for example -1 or userTypes.size().
        return index >= 0 && index < userTypes.size() ? userTypes.get(index) : "";
    }

    public static Typeface getTypeface() {
        return typeface;
    }
}

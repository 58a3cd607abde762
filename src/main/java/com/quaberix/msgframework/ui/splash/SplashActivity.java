/*
 * Start-up screen that sends the user to MainActivity, LoginActivity or the PIN gate. onCreate
 * first stores any pending call peer or notification target in static fields for later screens. It
 * then jumps straight to startMainActivity when the socket is already open, or fetches a token and
 * goes through connectToSocket. startMainActivity either finishes at once or, when a PIN is set
 * and enabled, stays open until PinActivity answers in onActivityResult. The root, emulator and
 * proxy helpers each read device state on their own.
 */
package com.quaberix.msgframework.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import com.quaberix.baselibrary.utils.FileUtils;
import com.quaberix.baselibrary.utils.RootUtil;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.ui.call.webrtc.SystemWebRTCObject;
import com.quaberix.msgframework.ui.login.LoginActivity;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.pin.PinActivity;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.lang.reflect.Method;

public class SplashActivity extends Activity {

    private static final int SPLASH_DURATION = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Utility.log("testtest3 -> Splash oncreate");
        FileUtils.createFolderIfNotExist(Consts.LOCAL_FILE_DIR);
		
		Intent intent = getIntent();
        String peerId = intent.getStringExtra("peerId");

        // A peerId extra is stored for the WebRTC call code; when there is no extra, the previous
        // static value is left as it was.
        if (peerId != null) {
            SystemWebRTCObject.waitingOnlinePeerId = peerId;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String payload = extras.getString("message");

            Utility.log("splash: "+payload);
            // The notification payload is a JSON Message, and only its target is kept: types above
            // zero use To, while type zero uses ConversationID, so a type 1 message to group G
            // stores G.
            if (Utility.isValid(payload)) {
                Message message = UserInfo.gson.fromJson(payload, Message.class);
                MessageApplication.waitingConversationType = message.ConversationType;
                MessageApplication.waitingForUniqueID = message.ConversationType >0 ? message.To : message.ConversationID;
            }
        }

        // An already open socket means token fetching and connecting are skipped entirely.
        if (SpexMesajSocketClient.getInstance().webSocketClient != null) {
            if (SpexMesajSocketClient.getInstance().webSocketClient.isOpen()) {
                startMainActivity();

                return;
            }
        }

        // Both callbacks end in connectToSocket, so a failed token request still goes on with the
        // token stored earlier.
        MessageApplication.getToken(getApplicationContext(), new MessageApplication.TokenListener() {
            @Override
            public void onSuccess() {
                connectToSocket();
            }

            @Override
            public void onError(String errorMessage) {
                // Fall back to the last stored token
                MessageApplication.jwtToken = SharedPrefUtil.getInstance(UserInfo.context).getString("jwtToken");
                connectToSocket();
            }
        });
    }

    private boolean checkProxy() {
        return false;
    }

    /**
     * On detection it shows a toast, closes the whole task and returns true; checkRoot below
     * follows the same pattern.
     */
    private boolean checkEmulator() {
        boolean result = RootUtil.isEmulator(getApplicationContext());
        if (result) {
            Toast.makeText(getApplicationContext(), "Uygulama emülatör üzerinde çalıştırılamaz.", Toast.LENGTH_LONG).show();
            finishAndRemoveTask();
        }

        return result;
    }

    private boolean checkRoot() {
        boolean result = RootUtil.isRooted();
        if (result) {
            Toast.makeText(getApplicationContext(), "Uygulama rootlanmış cihaz üzerinde çalıştırılamaz.", Toast.LENGTH_LONG).show();
            finishAndRemoveTask();
        }

        return result;
    }

    /**
     * Reads the system proxy by reflection on ConnectivityManager.getProxy; no proxy, or any
     * failure during lookup or invocation, yields null.
     */
    public String[] getUserProxy()
    {
        try {
            ConnectivityManager manager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Method method = ConnectivityManager.class.getMethod("getProxy");

            Object proxyProperties = method.invoke(manager);
            if (proxyProperties == null) return null;
            return getUserProxy(proxyProperties);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Fills host, port as text and exclusion list, in that order; a null host makes the whole
     * result null even when the other fields are set.
     */
    private String[] getUserProxy(Object proxyProperties) throws Exception {
        Class proxyClass = Class.forName("android.net.ProxyProperties");
        String[] result = new String[3];
        Method method = proxyClass.getMethod("getHost");
        result[0] = (String)method.invoke(proxyProperties);
        method = proxyClass.getMethod("getPort");
        result[1] = String.valueOf((Integer)method.invoke(proxyProperties));//convert Int to String

        method = proxyClass.getMethod("getExclusionList");
        result[2] = (String)method.invoke(proxyProperties);
        if(result[0] != null) return result;
        return null;
    }

    /**
     * When no user ID is cached, UserInfo.getUserID is tried once and the ID is checked again; an
     * ID that is still invalid sends the user to login instead of connecting.
     */
    private void connectToSocket() {
        boolean isUserNameExist = Utility.isValid(UserInfo.myUserID);

        if (!isUserNameExist) {
            UserInfo.getUserID();
        }

        if (Utility.isValid(UserInfo.myUserID)) {
            SpexMesajSocketClient.getInstance().connect(UserInfo.myUserID);

            startMainActivity();
        } else {
            startLoginActivity();
        }
    }

    private void startMainActivity() {
        String pin = SharedPrefUtil.getInstance(this).getString("PIN");
        // Both conditions are needed: a stored PIN is ignored while Config.isPinEnabled is false.
        if(!pin.isEmpty() && Config.isPinEnabled) {
            // Stay alive so the PIN result reaches onActivityResult
            Intent iPin = new Intent(this, PinActivity.class);
            startActivityForResult(iPin, 3333);
        } else {
            UserInfo.registerPushToken();

            Utility.log("testtest3 -> splash startMainActivity");
            // While a call screen is open, no MainActivity is launched, but the splash still
            // finishes.
            if (!CallActivity.isOpen){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }

            finish();
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the PIN request code is handled here. Success registers the push token and opens
        // MainActivity; any other result for that code, such as backing out of PinActivity, just
        // closes the splash.
        if(requestCode == 3333 && Activity.RESULT_OK == resultCode) {
            UserInfo.registerPushToken();

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            finish();
        } else if (requestCode == 3333) {
            finish();
        }
    }
}

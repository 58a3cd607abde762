/*
 * Signs the user in: it checks the entered credentials, encrypts the password, and posts them to
 * the login service once an auth token exists. After a successful reply it saves the user ID and
 * then either asks for an SMS code or saves the login token straight away, and in both cases opens
 * the socket connection. The activity registers itself as the socket's connection listener. When
 * the socket opens, local data left by a different earlier user is wiped and MainActivity starts.
 * When it closes, an error is shown. The progress dialog stays up from the button press until one
 * of these outcomes, and each outcome dismisses it.
 */
package com.quaberix.msgframework.ui.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.annotations.Expose;
import com.quaberix.baselibrary.utils.SecurityUtils;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.AppDatabase;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.utils.BaseResponse;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.OkHttpHelper;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements SpexMesajSocketClient.SpexMesajSocketConnectionListener {

    private EditText etUsername, etPassword;
    private Dialog dialog;
    private ProgressDialog progress;
    /**
     * Server token from a successful login reply; in SMS mode it is kept until the code is
     * entered, because it is part of the stored key.
     */
    private String token = "";
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must be set before any connect call, otherwise the open or close callbacks for this
        // attempt would not reach this screen.
        SpexMesajSocketClient.getInstance().socketConnectionListener = this;

        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("V" + MessageApplication.getVersionName());
        // Runs on every opening of the login screen, so reaching it always signs the current user
        // out locally.
        logoutOperations();

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString();

                if (Utility.isValid(username) && Utility.isValid(password)) {
                    progress = ProgressDialog.show(LoginActivity.this, "", "Bağlanıyor...");
                    // The password is encrypted with the reversed username as key
                    String encrptyKey = new StringBuilder(username).reverse().toString();
                    String encryptedPassword = SecurityUtils.encryptAES(username, encrptyKey, password);
                    login(username, encryptedPassword);
                } else {
                    Toast.makeText(getApplicationContext(), "Lütfen kullanıcı adı ve şifre giriniz.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // logoutOperations has just set myUserID to null, so this fills the field only if
        // something sets it again before this point.
        if (Utility.isValid(UserInfo.myUserID)) {
            etUsername.setText(UserInfo.myUserID);
        }
    }

    /**
     * Moves the current UserID into OldUserID so onSocketConnectionOpen can tell whether a
     * different user logs in next. If UserID is already empty, for example on a second logout, the
     * earlier OldUserID is kept: UserID "u1" gives OldUserID "u1", and calling it again leaves
     * "u1" in place.
     */
    public static void logoutOperations() {
        String oldUserID = Utility.getString("UserID", "");
        if (oldUserID.length() == 0) {
            oldUserID = Utility.getString("OldUserID", "");
        }
        Utility.saveString("UserID", "");
        Utility.saveString("OldUserID", oldUserID);
        UserInfo.resetPushToken();
        UserInfo.myUserID = null;
    }

    private void login(final String username, String encryptedPassword) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", username);
            jsonObject.put("Password", encryptedPassword);
            jsonObject.put("isMobile", "True");
        } catch (JSONException e) {
            e.printStackTrace();
            progress.dismiss();
            Toast.makeText(getApplicationContext(), "Bağlantı sağlanamadı", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty jwtToken means no auth token has been fetched yet, so one is requested first
        // and the login request goes out from its success callback.
        if (MessageApplication.jwtToken.length() > 0) {
            performLogin(jsonObject);
        } else {
            MessageApplication.getToken(UserInfo.context, new MessageApplication.TokenListener() {
                @Override
                public void onSuccess() {
                    performLogin(jsonObject);
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(getApplicationContext(), "Sunucuya bağlanılamadı.", Toast.LENGTH_LONG).show();
                    // The progress dialog opened by the button press has to be dismissed on every
                    // failure path, or it stays on screen.
                    progress.dismiss();
                }
            });
        }
    }

    /**
     * Posts the credentials with the auth header over the SSL client and parses the string reply
     * as LoginResult.
     */
    private void performLogin(JSONObject jsonObject) {
        AndroidNetworking.post(Consts.SERVICE_ADDRESS + "lb")
                .addJSONObjectBody(jsonObject)
                .addHeaders(Utility.getAuthHeader())
                .setPriority(Priority.HIGH)
                .setOkHttpClient(OkHttpHelper.getOkHttpWithSsl())
                .build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                try {
                    LoginResult result = UserInfo.gson.fromJson(response, LoginResult.class);
                    if (result.Success) {
                        token = result.Token;
                        UserInfo.setUserID(result.UserID);
                        // In SMS mode the progress dialog is dismissed and the socket is not
                        // opened until a code is entered. Otherwise the raw server token is saved
                        // and the progress dialog stays up until a socket callback.
                        if (Config.smsVerificationEnabled) {
                            showSMSDialog();
                            progress.dismiss();
                        } else {
                            SharedPrefUtil.getInstance(getApplicationContext()).putString("login_token", token);
                            SpexMesajSocketClient.getInstance().connect(result.UserID);
                        }
                    } else {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), result.Error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progress.dismiss();
                }
            }

            @Override
            public void onError(ANError anError) {
                Toast.makeText(getApplicationContext(), "Beklenmeyen bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        });
    }

    private void showSMSDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_sms);
        Button btnVerify = dialog.findViewById(R.id.btnVerify);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        final EditText editText = dialog.findViewById(R.id.etSMSCode);
        btnVerify.setOnClickListener(view -> {
            // Anything other than exactly six characters is ignored, and the dialog stays open.
            if (editText.getText().toString().length() != 6) return;
            // The stored login token is derived from the server token and the SMS code
            String convertAESKEYFOR = token + "sms" + editText.getText().toString();
            // The 32 passed here, together with the server token and the code, decides the saved
            // login token, so changing any part of this recipe changes that token.
            String aesKey = SecurityUtils.textToMD5(convertAESKEYFOR, 32);
            SharedPrefUtil.getInstance(getApplicationContext()).putString("login_token", aesKey);
            String userID = UserInfo.getUserID();
            SpexMesajSocketClient.getInstance().connect(userID);
            dialog.dismiss();
            // The progress dialog is shown again until the socket reports open or close.
            progress.show();
        });
        // Cancel only closes the dialog; the saved user ID remains, and pressing login again
        // starts over.
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onSocketConnectionOpen() {
        try {
            String userID = Utility.getString("UserID", "");
            String oldUserID = Utility.getString("OldUserID", "");
            // Local tables and stored values are wiped only when an earlier user is known and
            // differs from the one now stored, so logging in again as the same user keeps the
            // cached data.
            if (oldUserID.length() > 0 && !userID.contentEquals(oldUserID)) {
                UserInfo.database.clearAllTables();
                Utility.deleteAll();

                // The database reference is replaced after the wipe, because code elsewhere reads
                // it through UserInfo.database.
                UserInfo.database = AppDatabase.getInstance(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unregistered before moving on, so later socket events do not call this finishing
        // activity.
        SpexMesajSocketClient.getInstance().socketConnectionListener = null;
        progress.dismiss();
        UserInfo.registerPushToken();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onSocketConnectionClose() {
        try {
            // The dialog dismissal and toast are posted to MessageApplication.mainHandler instead
            // of running directly inside the socket callback.
            MessageApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress.dismiss();
                        // With SMS verification on, a refused connection is shown as a wrong code,
                        // because the saved token depends on that code.
                        if (Config.smsVerificationEnabled) {
                            Toast.makeText(getApplicationContext(), "Geçersiz doğrulama kodu", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Bağlantı sağlanamadı", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the listener only if it still points to this instance, so a newer login screen
        // that registered itself is not unregistered.
        if (SpexMesajSocketClient.getInstance().socketConnectionListener == this) {
            SpexMesajSocketClient.getInstance().socketConnectionListener = null;
        }
        super.onDestroy();
    }

    /**
     * Gson maps the login reply onto these fields by name; Success decides the branch, and Error
     * is shown to the user when it is false.
     */
    private class LoginResult extends BaseResponse {
        @Expose
        public boolean Success;
        @Expose
        public String Error;
        @Expose
        public String Token;
        @Expose
        public String UserID;
    }
}

/*
 * Decides at launch whether to show a login form. onCreate asks for the feature names, then opens
 * the home screen directly if a user is stored. Otherwise it inflates the form. A successful login
 * stores the user and the messaging token, drops the local chats if the previous user was someone
 * else, and calls openHome. openHome sets the messaging user ID to the e-mail, installs a one-shot
 * listener that registers the push token when the socket opens, connects, and picks the host or
 * guest home by the stored mode.
 */
package com.mellatix.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.host_activities.base.HostRegisterActivity;
import com.mellatix.models.UserItem;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.user_activities.base.UserRegisterActivity;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.utils.SharedPreferencesUtil;
import com.mellatix.utils.Validation;
import com.mellatix.web_service.response.LoginResponse;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.db.AppDatabase;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's start. With a stored user it opens the home of the stored mode at once; otherwise it
 * offers login, a password reset link and the two register screens, which come back here.
 */
public class LoginActivity extends Activity {
    /**
     * Stays null when a stored user skips setContentView; the click handlers are only reachable
     * once the form is shown.
     */
    EditText etEmailAddress, etPassword;
    /**
     * Shown while each server call runs and dismissed in both its success and failure callbacks.
     */
    ProgressDialog progressDialog;

    /**
     * As after the messaging framework's own login: once the session is open, the device's push
     * token goes to the server for this user (a device that has a token gets no new one).
     */
    private static final SpexMesajSocketClient.SpexMesajSocketConnectionListener PUSH_TOKEN_LISTENER =
            new SpexMesajSocketClient.SpexMesajSocketConnectionListener() {
                @Override
                public void onSocketConnectionOpen() {
                    // The listener removes itself before doing its work, so it runs once per
                    // assignment and later reconnects do not register the token again.
                    SpexMesajSocketClient.getInstance().socketConnectionListener = null;
                    UserInfo.registerPushToken();
                }

                @Override
                public void onSocketConnectionClose() {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every start, including the direct jump to home, so the feature names are
        // requested before any screen needs them.
        EatAndShareApplication.getInstance().loadFeatures();

        UserItem userItem = EatAndShareApplication.getInstance().getApplicationUser(this);
        if (userItem != null) {
            openHome(userItem);
            // Returns before setContentView, so no form is drawn and the form fields stay null.
            return;
        }

        setContentView(R.layout.activity_login_eas);
        etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
        etPassword = (EditText) findViewById(R.id.etPassword);
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(this);
    }

    /**
     * Starts the messaging session of the user, whose messaging user ID is the e-mail, and opens
     * HostBaseActivity or UserBaseActivity by the stored mode.
     */
    private void openHome(UserItem userItem) {
        UserInfo.setUserID(userItem.getEmail());
        // Assigned before connect so the open event cannot fire before the listener is in place.
        SpexMesajSocketClient.getInstance().socketConnectionListener = PUSH_TOKEN_LISTENER;
        SpexMesajSocketClient.getInstance().connect(userItem.getEmail());
        // The mode is stored apart from the user; logOut keeps it, so the next login opens the
        // same side.
        boolean hostMode = SharedPreferencesUtil.getInstance(this).isHostMode();
        startActivity(new Intent(this, hostMode ? HostBaseActivity.class : UserBaseActivity.class));
        // Finishing removes the login screen from the back stack.
        finish();
    }

    public void onLoginButtonClick(View view) {
        // Only the e-mail is trimmed; spaces in the password count toward its length.
        String emailAddress = etEmailAddress.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (!Validation.isValidEmail(emailAddress)) {
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_email_address_warning));
            return;
        }
        // Fewer than six characters is rejected, for example "abc12".
        if (password.length() < 6) {
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_password_warning));
            return;
        }
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().Login(emailAddress, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // Dismissed first so the dialog closes on every branch below.
                progressDialog.dismiss();
                LoginResponse loginResponse = response.body();
                // Null when the HTTP reply is not successful or has no body.
                if (loginResponse == null) {
                    AlertDialogUtil.showOneButtonAlert(LoginActivity.this, getString(R.string.unexpected_error));
                } else if (loginResponse.result == 1 && loginResponse.user != null) {
                    EatAndShareApplication.getInstance().setApplicationUser(loginResponse.user, LoginActivity.this);
                    // As after the messaging framework's own login: the socket login sends this token,
                    // and the chats of another user who logged out before are dropped.
                    SharedPrefUtil.getInstance(getApplicationContext()).putString(Consts.KEY_LOGIN_TOKEN, loginResponse.token);
                    // The empty default means no earlier user is recorded, and then nothing is
                    // cleared.
                    String oldUserID = Utility.getString(Consts.KEY_OLD_USER_ID, "");
                    if (oldUserID.length() > 0 && !oldUserID.contentEquals(loginResponse.user.getEmail())) {
                        UserInfo.database.clearAllTables();
                        Utility.deleteAll();
                        // The database instance is replaced after its tables and files are wiped.
                        UserInfo.database = AppDatabase.getInstance(true);
                    }
                    // Runs only after the token is saved.
                    openHome(loginResponse.user);
                } else {
                    AlertDialogUtil.showOneButtonAlert(LoginActivity.this, getString(R.string.login_failed));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(LoginActivity.this, getString(R.string.unexpected_error));
            }
        });
    }

    /**
     * Sends a password reset link to the e-mail typed in the login form.
     */
    public void onForgotPasswordClick(View view) {
        String emailAddress = etEmailAddress.getText().toString().trim();
        if (!Validation.isValidEmail(emailAddress)) {
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_email_address_warning));
            return;
        }
        progressDialog.show();
        EatAndShareApplication.getInstance().getApiService().SendResetPasswordLink(emailAddress).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                progressDialog.dismiss();
                // The body is null on a non-successful reply. It is checked first so the
                // comparison with 1 below can unbox it without a null.
                if (response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(LoginActivity.this, getString(R.string.unexpected_error));
                } else if (response.body() == 1) {
                    AlertDialogUtil.showOneButtonAlert(LoginActivity.this, getString(R.string.reset_password_link_sent));
                } else {
                    // Any value other than 1 is shown as an unknown e-mail.
                    AlertDialogUtil.showOneButtonAlert(LoginActivity.this, getString(R.string.reset_password_unknown_email));
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(LoginActivity.this, getString(R.string.unexpected_error));
            }
        });
    }

    public void onUserRegisterClick(View view) {
        // The login screen is not finished, so Back from either register screen returns here.
        startActivity(new Intent(this, UserRegisterActivity.class));
    }

    public void onHostRegisterClick(View view) {
        startActivity(new Intent(this, HostRegisterActivity.class));
    }
}

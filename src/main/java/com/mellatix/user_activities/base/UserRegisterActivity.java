/*
 * Registration screen that reads five text fields, checks them in a fixed order and sends a
 * register request through the application's API service. onRegisterButtonClick copies the field
 * text into the instance strings that callService then sends, so the checks always finish before
 * the request is made. The asynchronous callback turns the integer result into one of several
 * alerts. Only the success alert carries openLoginPage, so only a successful registration closes
 * the screen.
 */
package com.mellatix.user_activities.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRegisterActivity extends Activity {
    private static final String TAG = "EatAndShareActivity";
    EditText etNameSurname, etEmailAddress, etPassword, etRepeatPassword, etPhoneNumber;
    String nameSurname, emailAddress, password, phoneNumber;

    ProgressDialog progressDialog;

    /**
     * Used as the button listener of the success alert only; finishing the activity returns the
     * user to the screen below it in the back stack.
     */
    DialogInterface.OnClickListener openLoginPage = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        initUiElements();
    }

    void initUiElements() {
        etNameSurname = (EditText) findViewById(R.id.etNameSurname);
        etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etRepeatPassword = (EditText) findViewById(R.id.etRepeatPassword);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);

        TextView ctvAccept = (TextView) findViewById(R.id.ctvAccept);
        // ORs the underline flag into the existing flags so any other paint flags already set stay
        // in place.
        ctvAccept.setPaintFlags(ctvAccept.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);  //ak by sme chceli podčiarknuť text
        ctvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch covers the case where no installed app can handle the view intent; the
                // failure is only printed and the screen stays as it is.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy_policy.html"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Built once here and reused by every register request; callService shows it and both
        // callbacks dismiss it.
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(this);
    }

    public void onRegisterButtonClick(View v) {
        nameSurname = etNameSurname.getText().toString();
        emailAddress = etEmailAddress.getText().toString();
        password = etPassword.getText().toString();
        phoneNumber = etPhoneNumber.getText().toString();

        // Checks run top to bottom and only the first failing one alerts. For example, a
        // three-letter name with a bad email shows only the name warning. Password length is
        // checked before the repeat match, so a short, mismatched pair reports length.
        if (nameSurname.length() < 4)
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_name_surname_warning));
        else if (!Validation.isValidEmail(emailAddress)) {
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_email_address_warning));
        } else if (password.length() < 6)
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_password_warning));
        else if (!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber))
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_phone_number_warning));
        else if (etPassword.getText().toString().contentEquals(etRepeatPassword.getText().toString())) {
            callService();
        } else {
            AlertDialogUtil.showOneButtonAlert(this, getString(R.string.passwords_not_match));
        }
    }

    private void callService() {
        progressDialog.show();

        // The five arguments after phoneNumber are fixed values, not taken from the form.
        EatAndShareApplication.getInstance().getApiService().RegisterUser(emailAddress,
                password, nameSurname, phoneNumber, 1, "-", "-", "-").enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                progressDialog.dismiss();
                // Retrofit leaves body() null for non-success HTTP codes, so those also land on
                // the generic error.
                if (response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(UserRegisterActivity.this, getString(R.string.unexpected_error));
                } else {
                    int resultId = response.body();
                    // 1000 is tested before the positive check because it is itself positive. For
                    // example, 1000 shows email-used, 57 shows success, and 0 or -3 show the
                    // generic error.
                    if (resultId == 1000) {
                        AlertDialogUtil.showOneButtonAlert(UserRegisterActivity.this, getString(R.string.user_email_used));
                    } else if (resultId > 0) {
                        AlertDialogUtil.showOneButtonAlert(UserRegisterActivity.this, getString(R.string.user_register_successfull), openLoginPage);
                    } else {
                        AlertDialogUtil.showOneButtonAlert(UserRegisterActivity.this, getString(R.string.unexpected_error));
                    }

                }

            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(UserRegisterActivity.this, getString(R.string.unexpected_error));
            }
        });
    }

    private void xmppRegister(int userId) {
    }
}

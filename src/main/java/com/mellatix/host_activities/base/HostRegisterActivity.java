/*
 * Collects a host's registration details, validates them in a fixed order and, if all pass, sends
 * them through the application's API service. The first failing check shows a one-button alert
 * with its message and nothing is sent. While the request runs a progress dialog is shown. The
 * integer reply decides the outcome: 1000 reports the email as taken, any other positive value
 * shows a success alert whose button closes this screen, and an error or missing body shows a
 * generic error.
 */
package com.mellatix.host_activities.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.utils.AlertDialogUtil;
import com.mellatix.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostRegisterActivity extends Activity {
    EditText etNameSurname, etAddress, etEmailAddress, etPassword, etRepeatPassword, etPhoneNumber;

    ProgressDialog progressDialog;

    CheckedTextView ctvAccept;

    String nameSurname, address, emailAddress, password, phoneNumber;

    /**
     * Passed as-is to RegisterUser; nothing in this class assigns it another value.
     */
    String fileName = "-";

    public static final int ACTIVITY_REQUEST_PERMISSION = 1001;
    public static final int ACTIVITY_LOCATION_PERMISSION = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_register);

        initUiElements();
    }

    void initUiElements(){
        etNameSurname = (EditText)findViewById(R.id.etNameSurname);
        etAddress = (EditText)findViewById(R.id.etAddress);
        etEmailAddress = (EditText)findViewById(R.id.etEmailAddress);
        etPassword = (EditText)findViewById(R.id.etPassword);
        etRepeatPassword = (EditText)findViewById(R.id.etRepeatPassword);
        etPhoneNumber = (EditText)findViewById(R.id.etPhoneNumber);

        ctvAccept = (CheckedTextView)findViewById(R.id.ctvAccept);
        // A CheckedTextView does not toggle itself on tap, so this listener flips its state; the
        // final validation step reads that state.
        ctvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ctvAccept.isChecked()) ctvAccept.setChecked(false);
                else ctvAccept.setChecked(true);
            }
        });

        // Created once and reused by every callService call, which shows it before the request and
        // dismisses it in both callbacks.
        progressDialog = AlertDialogUtil.getLoadingProgressDialog(this);
    }

    public void onRegisterButtonClick(View view) {

        // Values are copied into fields because callService reads them later; lengths are checked
        // untrimmed, so a name of four spaces passes the first check.
        nameSurname = etNameSurname.getText().toString();
        address = etAddress.getText().toString();
        emailAddress = etEmailAddress.getText().toString();
        password = etPassword.getText().toString();
        phoneNumber = etPhoneNumber.getText().toString();

        // Only the first failing rule is reported: for example a three-letter name with an invalid
        // email shows only the name warning. Passwords are compared for an exact match after the
        // format checks.
        if(nameSurname.length() < 4) AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_name_surname_warning));
        else if(address.length() < 10) AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_address_warning));
        else if(!Validation.isValidEmail(emailAddress)) AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_email_address_warning));
        else if(password.length() < 6) AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_password_warning));
        else if(!PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_phone_number_warning));
        else if(!etPassword.getText().toString().contentEquals(etRepeatPassword.getText().toString())) AlertDialogUtil.showOneButtonAlert(this, getString(R.string.passwords_not_match));
        else if(!ctvAccept.isChecked()) AlertDialogUtil.showOneButtonAlert(this, getString(R.string.user_accept_warning));
        else{
            callService();
        }
    }



    private void callService() {

        // The request is enqueued asynchronously, and Retrofit on Android delivers both callbacks
        // on the main thread, where the dialog and alerts are shown.
        progressDialog.show();

        EatAndShareApplication.getInstance().getApiService().RegisterUser(emailAddress, password,
                nameSurname, phoneNumber, 2, "-", fileName, address).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for non-success HTTP codes and for empty replies, so
                // both end up in the generic error alert.
                if(response == null || response.body() == null) {
                    AlertDialogUtil.showOneButtonAlert(HostRegisterActivity.this, getString(R.string.unexpected_error));
                }
                else {
                    int result = response.body().intValue();
                    // 1000 is tested before the positive branch because it is positive too; a
                    // result of 0 or below matches neither branch and only dismisses the dialog.
                    if(result == 1000){
                        AlertDialogUtil.showOneButtonAlert(HostRegisterActivity.this, getString(R.string.user_email_used));
                    }
                    else if(result > 0){
                        AlertDialogUtil.showOneButtonAlert(HostRegisterActivity.this,
                                getString(R.string.user_register_successfull),
                                openLoginPage);
                    }
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialogUtil.showOneButtonAlert(HostRegisterActivity.this, getString(R.string.unexpected_error));
            }
        });
    }

    /**
     * Closes this activity when the success alert is acknowledged, returning to whichever screen
     * started it.
     */
    DialogInterface.OnClickListener openLoginPage = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

}

/*
 * Scans a QR code with the camera and splits its text into two IDs. It posts those IDs with the
 * current user ID as JSON to the service. If no JWT token is held yet, it first fetches one
 * through MessageApplication.getToken. The activity finishes after the request's response or
 * error. A code that cannot be split restarts the camera for another scan.
 */
package com.quaberix.msgframework.ui.main;

import android.os.Bundle;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.zxing.Result;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.base.BaseActivity;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.OkHttpHelper;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScannerActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qrscanner);
        mScannerView = findViewById(R.id.scanner);
        mScannerView.setAutoFocus(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered on every resume and the camera started here and stopped in
        // onPause, so the camera is held only while the screen is in the foreground.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        try {
            // Stopping first prevents further scan callbacks while the request is in flight.
            mScannerView.stopCamera();
            String rawResultString = rawResult.getText();
            // QR text holds "browserUUID|qrUUID"
            String[] tempStringArray = rawResultString.split("\\|");
            // For example, "abc|def" gives browserUUID "abc" and qrUUID "def", and any further
            // parts are ignored. Text without "|" yields one element, so index 1 throws.
            authBrowser(tempStringArray[0],tempStringArray[1]);
            Utility.log(rawResultString);
        }catch(NullPointerException | ArrayIndexOutOfBoundsException e){
            mScannerView.stopCamera();
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    private void authBrowser(final String browserUUID, final String qrUUID){
        final org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("UserID", UserInfo.myUserID);
            jsonObject.put("BrowserUUID", browserUUID);
            jsonObject.put("QRUUID", qrUUID);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A non-empty token is used at once. Otherwise the token is fetched first; on success the
        // same JSON body is posted, and on error a toast is shown and the screen closes.
        if(MessageApplication.jwtToken.length() > 0){
            performAuth(jsonObject);
        }
        else{
            MessageApplication.getToken(UserInfo.context, new MessageApplication.TokenListener() {
                @Override
                public void onSuccess() {
                    performAuth(jsonObject);
                }
                @Override
                public void onError(String errorMessage) {
                    Toast.makeText(getApplicationContext(), "Beklenmeyen bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    private void performAuth(final org.json.JSONObject jsonObject){
        // POSTs the body with the header from Utility.getAuthHeader over OkHttpHelper's client.
        // The response text is only logged, and both outcomes finish the activity.
        AndroidNetworking.post(Consts.SERVICE_ADDRESS+"abb")
                .addJSONObjectBody(jsonObject)
                .addHeaders(Utility.getAuthHeader())
                .setPriority(Priority.HIGH)
                .setOkHttpClient(OkHttpHelper.getOkHttpWithSsl())
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Utility.log(response);
                        finish();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(), "Beklenmeyen bir hata oluştu, lütfen daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

}

package com.quaberix.baselibrary.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The screen a background job (DownloadFileFromURL) reports to: loading dialog, outcome, and starting the
 * installer.
 */
public interface BaseActivityInterface {
    void showLoading();

    void closeLoading();

    void onSuccess();

    void onError(String errorMessage);

    void startActivityWith(Intent intent);

    Context getContext();

    String getPackageName();
}

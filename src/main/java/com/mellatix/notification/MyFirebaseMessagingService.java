/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is first stored in
 * UserInfo.pushToken, and then UserInfo.registerPushToken is called. Incoming messages are only
 * logged and trigger nothing else.
 */
package com.mellatix.notification;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaberix.msgframework.utils.UserInfo;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        Log.e("testtest","new token received");
        UserInfo.pushToken = s;
        UserInfo.registerPushToken();
        super.onNewToken(s);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logs the whole data map, then its "From" and "Body" entries. A key that is absent from
        // the map prints as "null".
        Log.e("testtest","onMessageReceived: " +remoteMessage.getData());
        Log.e("testtest","onMessageReceived: " +remoteMessage.getData().get("From") + "-"+remoteMessage.getData().get("Body"));
    }
}

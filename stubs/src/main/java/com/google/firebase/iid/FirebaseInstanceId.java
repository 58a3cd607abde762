/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase), which needs Google Play
 * services and Google's servers. The token is issued on the device: "<instance id>:<random>",
 * made once and kept in the app's shared preferences "com.google.firebase.iid". When it issues a
 * token it tells the app's FirebaseMessagingService (onNewToken), as the real one does.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static final SecureRandom random = new SecureRandom();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        Context app = application();
        SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = randomText(8) + ":" + randomText(96);
            prefs.edit().putString("token", token).commit();
            Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            for (ResolveInfo service : app.getPackageManager().queryIntentServices(query, 0)) {
                app.startService(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                        .setClassName(app.getPackageName(), service.serviceInfo.name).putExtra("token", token));
            }
        }
        return token;
    }

    private static String randomText(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The running application (Firebase finds it through its init provider; this stand-in asks the framework). */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application is running", e);
        }
    }
}

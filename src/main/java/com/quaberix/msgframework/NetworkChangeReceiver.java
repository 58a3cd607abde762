/*
 * Reconnects the messaging socket when connectivity returns. MessageApplication.onCreate registers
 * it for connectivity broadcasts, but only when a user ID is stored. On a later broadcast that
 * finds the network online, a valid UserInfo.myUserID and a socket that is not connected, it
 * schedules a connect on the main thread 3000 ms later.
 */
package com.quaberix.msgframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quaberix.baselibrary.utils.DeviceUtils;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Stays false until the first onReceive has finished. Each receiver instance keeps its own
     * flag.
     */
    boolean init = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean isOnline = DeviceUtils.isNetworkAvailable(context);
        // The first broadcast arrives on registration and is skipped
        if (init && isOnline) {
            if (Utility.isValid(UserInfo.myUserID)) {
                if (!Utility.isValid(UserInfo.myUserID)) {
                    return;
                }
                if (!SpexMesajSocketClient.getInstance().isConnected()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Utility.log("NetworkChangeReceiver reconnect");
                            // UserInfo.myUserID is read when the runnable runs, not when it is
                            // posted.
                            SpexMesajSocketClient.getInstance().connect(UserInfo.myUserID);
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                }
            }
        }
        init = true;
    }
}

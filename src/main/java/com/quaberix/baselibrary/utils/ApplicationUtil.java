/*
 * Wipes the app's own stored data and can relaunch the app. Clearing deletes every entry of the
 * app data directory except lib through the recursive deleteFile, then calls deleteAll on
 * SharedPrefUtil. Restarting schedules a relaunch and then ends the process.
 */
package com.quaberix.baselibrary.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.io.File;

public class ApplicationUtil {
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        // The cache directory's parent is the app data directory, so the loop below removes the
        // cache directory itself along with its siblings.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }

        SharedPrefUtil.getInstance(context).deleteAll();
    }

    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // deleteFile runs before the && so that an earlier failure never skips the
                    // remaining children. deletedAll ends true only if every delete succeeded, and
                    // children go before their directory.
                    deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                }
                deletedAll = file.delete() && deletedAll;
            } else {
                deletedAll = file.delete();
            }
        }

        return deletedAll;
    }

    public static void restartActivity(Activity activity){
        Activity context = activity;
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456, context.getBaseContext().getPackageManager().getLaunchIntentForPackage(context.getBaseContext().getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Exiting right after setting the alarm is what turns this into a restart: the pending
        // launch intent fires about 100 ms later in a fresh process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }
}

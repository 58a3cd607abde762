package com.mellatix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberix.baselibrary.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app by hand (not part of the test suite; its name matches no test pattern):
 * {@code mvn -B test -Dtest=LaunchApp} starts the stand-in server, then the app under Robolectric from its
 * Application through the launcher activity (-Dlauncher=splash: the messaging framework's SplashActivity),
 * follows the screens it opens (with -Demail=... -Dpassword=... it logs in through the form first), saves a PNG of the last one under the build dir's screens/ and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        standin.StandInServer.startOnce();
        String wanted = System.getProperty("launcher", "login").equals("splash") ? "SplashActivity" : "LoginActivity";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent launch = null;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            System.out.println("launcher: " + info.activityInfo.name);
            if (info.activityInfo.name.endsWith("." + wanted)) launch = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName() + ", starting " + launch.getComponent().getClassName());
        Activity screen = EatAndShareTestSupport.open(launch);
        if (System.getProperty("email") != null && screen.findViewById(R.id.etEmailAddress) != null) {
            // -Demail=... -Dpassword=...: log in through the form, as a person would
            EatAndShareTestSupport.type(screen, R.id.etEmailAddress, System.getProperty("email"));
            EatAndShareTestSupport.type(screen, R.id.etPassword, System.getProperty("password", ""));
            EatAndShareTestSupport.click(screen, R.string.login_button);
        }
        // follow the screens that replace the current one (splash -> login, launcher -> home), for up to 5 s
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (screen.isFinishing() && next != null && next.getComponent() != null) {
                System.out.println("opened: " + next.getComponent().getClassName());
                screen = EatAndShareTestSupport.open(next);
            }
        }
        System.out.println("screen: " + screen.getClass().getName() + ", PNG: " + TestSupport.savePng(screen, "launch-" + wanted));
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) System.out.println("  " + t.getText());
            else if (t.getHint() != null) System.out.println("  [" + t.getHint() + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}

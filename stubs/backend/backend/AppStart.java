/*
 * Stand-in for the device that hosts the app: the README's start command runs this under
 * Robolectric. It starts the backend stand-in, points the app's settings at it, grants the
 * manifest's permissions as an install would, launches the launcher activity and prints the
 * screen it reaches. (Not named *Test, so `mvn test` leaves it out.)
 */
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.miberel.radagast.shared_prefs.AppConfigurableSharedPrefs;

import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The app's staging HTTP log, which a device writes to logcat; kept off the console here. */
    private static final Logger HTTP_LOG = Logger.getLogger(OkHttpClient.class.getName());

    @Test
    public void start() throws Exception {
        HTTP_LOG.setLevel(Level.WARNING);
        Backend backend = Backend.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            install(app, backend);

            // Launch, then follow the activities each screen starts, as the device would show them.
            PackageManager packageManager = app.getPackageManager();
            Activity activity = null;
            Intent intent = packageManager.getLaunchIntentForPackage(app.getPackageName());
            for (int hops = 0; intent != null && hops < 10; hops++) {
                ComponentName component = intent.resolveActivity(packageManager);
                if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                    break;
                }
                activity = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                settle();
                intent = shadowOf(app).getNextStartedActivity();
            }

            if (activity == null) {
                throw new AssertionError("The manifest has no launcher activity");
            }
            System.out.println("Screen: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
        } finally {
            backend.stop();
        }
    }

    /**
     * What installing the app on a device that uses this backend amounts to: the app's settings
     * point at the stand-in (hobbit and frodo as 127.0.0.1:port, the broker URL) and the
     * permissions the manifest asks for are granted.
     */
    public static void install(Application app, Backend backend) throws PackageManager.NameNotFoundException {
        AppConfigurableSharedPrefs prefs = AppConfigurableSharedPrefs.initInstance(app);
        prefs.setHobbitUrl(app, backend.hobbitHost());
        prefs.setFrodoUrl(app, backend.frodoHost());
        prefs.setMqttBrokerUrl(app, backend.mqttUrl());

        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    /** Runs the main looper for a while, so answers from the stand-in reach the screen. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

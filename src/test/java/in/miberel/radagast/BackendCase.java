package in.miberel.radagast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.AppStart;
import backend.Backend;

import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: each test gets a fresh backend stand-in on loopback, the app's own
 * settings pointed at it as an install would, and the app's singletons reset afterwards (they
 * outlive Robolectric's per-test application otherwise).
 */
public abstract class BackendCase {

    private static final String[] SINGLETONS = {
            "in.miberel.radagast.shared_prefs.SharedPrefs",
            "in.miberel.radagast.shared_prefs.AppConfigurableSharedPrefs",
            "in.miberel.radagast.tutorial.TutorialSharedPreferences",
            "in.miberel.radagast.db.DbSingleton",
            "in.miberel.radagast.network.NetworkWrapperSingleton",
            "in.miberel.radagast.network.TokenAuthenticator",
            "in.miberel.radagast.singletons.MqttSingleton",
            "in.miberel.radagast.singletons.SnackbarSingleton",
            "in.miberel.radagast.singletons.DutySwitchSingleton",
            "in.miberel.radagast.nav_drawer.NavDrawerSingleton",
            "in.miberel.radagast.orders.RiderOrderAlertPlayer",
            "org.greenrobot.eventbus.EventBus",
    };

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        AppStart.install(RuntimeEnvironment.getApplication(), backend);
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Stores a logged-in rider of the seed, as OTP verification does. */
    protected void loginAs(int riderId) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.setRiderId(String.valueOf(riderId));
        prefs.setAuthToken(backend.rider(riderId).token);
        prefs.setRiderName(backend.rider(riderId).fullName);
    }

    /** Runs the main looper until the condition holds, while the stand-in answers on its threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an activity as the system would for the given intent, and lets it settle. */
    protected static <A extends Activity> A launch(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Runs the MqttService the app asked to start, as the system would, and returns it. */
    protected static MqttService runStartedMqttService() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!MqttService.class.getName().equals(started.getComponent().getClassName()));
        return Robolectric.buildService(MqttService.class, started).create().startCommand(0, 1).get();
    }

    /** The next activity the app asked to start, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Whether a shown TextView of the tree holds exactly this text. */
    protected static boolean showsText(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

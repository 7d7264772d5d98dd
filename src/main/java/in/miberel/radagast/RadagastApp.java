/*
 * Application subclass that, when the process starts, sets up the database, preference and network
 * singletons, Crashlytics and a GoogleApiHelper, then exposes them through a static instance.
 * getInstance returns null until onCreate has run, so the accessors that go through it are usable
 * only after that. It also keeps a nullable reference to a current BasePresenterActivity, which
 * callers set and clear through setCurrentActivity, and holds the base URL constants for the
 * remote endpoints.
 */
package in.miberel.radagast;

import android.app.Application;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.shared_prefs.AppConfigurableSharedPrefs;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.tutorial.TutorialSharedPreferences;

import io.fabric.sdk.android.Fabric;

/**
 * Main Application class provides instance for use in all application modules
 */
public class RadagastApp extends Application {

    /**
     * Assigned in onCreate and otherwise null; the static accessors below depend on it.
     */
    private static RadagastApp instance;

    /* Network */
    private NetworkWrapperSingleton networkWrapperSingleton;

    public static final String OG_BASE_URL = "https://api.delivery.example/app/v1/",
            OG_FRODO_URL = "https://dispatch.delivery.example/app/v1/",
            OG_FRODO_URL_V2 = "https://dispatch.delivery.example/app/v2/",
            OG_BASE_URL_V3 = "https://api.delivery.example/app/v3/",
            FRODO_URL = "https://dispatch.delivery.example/app/freelance/v1/",
            BASE_URL = "https://api.delivery.example/app/freelance/v1/",
            BASE_V4_URL = "https://api.delivery.example/app/v4/";

    /* Google Api Helper */
    private GoogleApiHelper googleApiHelper;

    /**
     * May be null, for example before any activity has called setCurrentActivity or after one
     * passes null.
     */
    @Nullable
    private BasePresenterActivity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers so that GoogleApiHelper, built last from instance, receives
        // a non-null application, and so that getInstance already works during the remaining
        // setup.
        instance = this;
        DbSingleton.initializeInstance(getApplicationContext());
        TutorialSharedPreferences.initializeInstance(this);
        SharedPrefs.initInstance(this);
        AppConfigurableSharedPrefs.initInstance(this);
        networkWrapperSingleton = NetworkWrapperSingleton.getInstance();
        Fabric.with(this, new Crashlytics());
        googleApiHelper = new GoogleApiHelper(instance);
    }

    // Gives instance of RadagastApp to use in different modules
    public static RadagastApp getInstance() {
        return instance ;
    }

    // Shared NetworkWrapperSingleton instance
    public NetworkWrapperSingleton getNetworkWrapperSingleton() {
        return networkWrapperSingleton;
    }

    // Shared GoogleApiHelper instance
    public GoogleApiHelper getGoogleApiHelperInstance() {
        return googleApiHelper;
    }

    /**
     * Static shortcut through getInstance; if called before onCreate has set instance, the call on
     * null throws NullPointerException.
     */
    public static GoogleApiHelper getGoogleApiHelper() {
        return getInstance().getGoogleApiHelperInstance();
    }

    @Nullable
    public BasePresenterActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(@Nullable BasePresenterActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}

/*
 * Keeps install-time settings (an MQTT broker URL, two further URLs and a server environment name)
 * in one private SharedPreferences file behind a process-wide singleton. initInstance(Context)
 * must run before getInstance(), which throws until then. Each getter returns the stored string,
 * or a built-in default when the key was never written. Each setter writes synchronously with
 * commit() and returns whether the write succeeded.
 */
package in.miberel.radagast.shared_prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * To save the parameters which are configurable during app installation, such as the
 * MQTT broker url and the server urls.
 * <p/>
 * getInstance() throws an IllegalArgumentException, so be sure to use `initInstance(Context)` first.
 */
public class AppConfigurableSharedPrefs {

    /**
     * Null until initInstance runs, then kept for the rest of the process, since nothing shown
     * resets it.
     */
    private static AppConfigurableSharedPrefs sharedPrefs;
    /**
     * Backing store for every key in this class, opened once in the constructor.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private AppConfigurableSharedPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        preferences = context.getSharedPreferences(
                "RADAGAST_CONFIGURABLE_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance; later calls ignore their context and return that
     * same object.
     */
    public static AppConfigurableSharedPrefs initInstance(Context context) {
        if (sharedPrefs == null) {
            // Storing the application context instead of the caller's keeps an Activity from being
            // held alive by this static field.
            sharedPrefs = new AppConfigurableSharedPrefs(context.getApplicationContext());
        }
        return sharedPrefs;
    }

    /**
     * Removes every key in the file, so afterwards each getter returns its default; the commit
     * result is discarded.
     */
    public void clearAll() {
        preferences.edit().clear().commit();
    }

    /**
     * Throws IllegalArgumentException if initInstance has not been called yet in this process.
     */
    public static AppConfigurableSharedPrefs getInstance() {
        if (sharedPrefs == null) {
            throw new IllegalArgumentException("Should use initInstance(Context) at least once " +
                    "before using this method.");
        }
        return sharedPrefs;
    }


    /* ****************************************************************************
     *                 Getters and setters start from here
     **************************************************************************** */

    private static final String MQTT_BROKER_URL = "mqttBrokerUrl";
    /**
     * Returned by getMqttBrokerUrl until a broker URL has been saved.
     */
    private static final String DEFAULT_BROKER_URL =
            "tcp://broker.example:1883";

    public String getMqttBrokerUrl(Context context) {
        return preferences.getString(MQTT_BROKER_URL, DEFAULT_BROKER_URL);
    }

    /**
     * A null URL makes putString act like remove, so the getter returns the default again.
     */
    public boolean setMqttBrokerUrl(Context context, String mqttBrokerUrl) {
        return preferences.edit().putString(MQTT_BROKER_URL, mqttBrokerUrl).commit();
    }

    private static final String HOBBIT_URL = "hobbitUrl";
    /**
     * Fallback for getHobbitUrl while no value is stored.
     */
    private static final String DEFAULT_HOBBIT_URL =
            "backend.example";

    public String getHobbitUrl(Context context) {
        return preferences.getString(HOBBIT_URL, DEFAULT_HOBBIT_URL);
    }

    public boolean setHobbitUrl(Context context, String hobbitUrl) {
        return preferences.edit().putString(HOBBIT_URL, hobbitUrl).commit();
    }

    private static final String FRODO_URL = "frodoUrl";
    /**
     * Fallback for getFrodoUrl while no value is stored.
     */
    private static final String DEFAULT_FRODO_URL = "gateway.example";

    public String getFrodoUrl(Context context) {
        return preferences.getString(FRODO_URL, DEFAULT_FRODO_URL);
    }

    public boolean setFrodoUrl(Context context, String frodoUrl) {
        return preferences.edit().putString(FRODO_URL, frodoUrl).commit();
    }

    private static final String SERVER_ENVIRONMENT = "serverEnvironment";
    /**
     * Used whenever no environment has been saved, including after clearAll.
     */
    private static final String DEFAULT_SERVER_ENVIRONMENT = "Production";

    public String getServerEnvironment(Context context) {
        return preferences.getString(SERVER_ENVIRONMENT, DEFAULT_SERVER_ENVIRONMENT);
    }

    /**
     * Returns false if the synchronous commit fails.
     */
    public boolean setServerEnvironment(Context context, String serverEnvo) {
        return preferences.edit().putString(SERVER_ENVIRONMENT, serverEnvo).commit();
    }


}

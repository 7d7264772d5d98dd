/*
 * Builds and caches one Paho asynchronous MQTT client whose client ID is the saved rider ID and
 * whose server is the saved broker URL. It also derives the topic names used for publishing.
 * getInstance first calls revalidateIds, which drops the cached client when the broker URL changed
 * and rebuilds every channel name from the current rider ID; it then creates a client if needed.
 * The publish helpers send through that cached static client.
 */
package in.miberel.radagast.singletons;

import android.content.Context;
import android.support.annotation.Nullable;

import in.miberel.radagast.shared_prefs.AppConfigurableSharedPrefs;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.AppInfoUtils;
import in.miberel.radagast.utils.StringUtils;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Singleton class to initiate MQTT client
 * call getInstance() to get an instance of MQTT client
 */
public class MqttSingleton extends MqttAsyncClient {

    private static final String TAG = MqttAsyncClient.class.getCanonicalName();
    @Nullable
    private static MqttSingleton mqttSingleton;
    private static String CLIENT_ID;
    /**
     * Last broker URL a client was built for; it is empty until the first getInstance call.
     */
    private static String broker = "";

    /**
     * Topic names are filled in by revalidateIds on every getInstance call and stay empty until
     * then; most contain the rider ID, e.g. rider ID r7 gives location/r7.
     */
    public static String LOCATION_CHANNEL = "";
    public static String STATUS_CHANNEL = "";
    public static String RIDER_CHANNEL = "";
    public static String ORDER_MESSAGE_ACK_CHANNEL = "";
    public static String FETCH_CHANNEL = "";
    public static String ORDER_TRACKING_CHANNEL = "";
    public static String ORDER_TRACKING_ACK_CHANNEL = "";
    public static String TELEMETRY_CHANNEL = "";
    public static String NOTIFICATION_ACK_CHANNEL = "";
    public static String PAYMENTS_CHANNEL = "";
    public static String WALLET_TRANSACTION_CHANNEL = "";

    private MqttSingleton(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        super(serverURI, clientId, persistence);
    }

    public static MqttSingleton getInstance(Context context) {
        revalidateIds(context);

        // create the client when none exists or it was made for another rider id; a rider id never equals the saved Mqtt Broker Url
        if (mqttSingleton == null || !CLIENT_ID.equals(mqttSingleton.getClientId())) {
            if (!CLIENT_ID.equals(AppConfigurableSharedPrefs.getInstance().getMqttBrokerUrl(context))) {
                try {
                    // MemoryPersistence keeps in-flight QoS 1 and 2 messages only in memory, so
                    // they do not outlive the process. A failed construction is only printed, and
                    // the method then returns whatever the field held, which can be null.
                    mqttSingleton = new MqttSingleton(broker, CLIENT_ID, new MemoryPersistence());
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
        return mqttSingleton;
    }

    private static void revalidateIds(Context context) {
        // The comparison ignores case, so a saved URL that differs only in letter case keeps the
        // cached client. Clearing mqttSingleton here forces getInstance to build a new client for
        // the new broker.
        if (!StringUtils.isValidString(broker) || !broker.equalsIgnoreCase(AppConfigurableSharedPrefs.getInstance().getMqttBrokerUrl(context))) {
            broker = AppConfigurableSharedPrefs.getInstance().getMqttBrokerUrl(context);
            mqttSingleton = null;
        }

        CLIENT_ID = SharedPrefs.getInstance().getRiderId();
        LOCATION_CHANNEL = "location/" + CLIENT_ID;
        STATUS_CHANNEL = "status/" + CLIENT_ID;
        RIDER_CHANNEL = "rider/" + CLIENT_ID;
        // The acknowledgement channels carry no rider ID and end with a slash.
        ORDER_MESSAGE_ACK_CHANNEL = "rider/order/ack/";
        FETCH_CHANNEL = "fetch/" + CLIENT_ID;
        ORDER_TRACKING_CHANNEL = "rider/" + CLIENT_ID + "/ordertracking";
        ORDER_TRACKING_ACK_CHANNEL = "rider/ordertracking/ack/";
        TELEMETRY_CHANNEL = "telemetry/" + CLIENT_ID;
        PAYMENTS_CHANNEL = "rider/" + CLIENT_ID + "/payments/";
        NOTIFICATION_ACK_CHANNEL = "rider/notification/ack/";
        WALLET_TRANSACTION_CHANNEL = "rider/"+CLIENT_ID+"/wallet_transaction";
    }

    /**
     * @param qos 0 - at most once
     *            1 - at least once
     *            2 - exactly once
     */
    public void publishMessageOnMqtt(String channelName, String messageString, int qos, boolean isRetained) {
        try {
            // Sends through the static cached client rather than this object. The send is
            // asynchronous, so only errors thrown when the message is submitted reach the catch,
            // where they are printed and dropped.
            mqttSingleton.publish(channelName, messageString.getBytes(), qos, isRetained);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param qos 0 - at most once
     *            1 - at least once
     *            2 - exactly once
     */
    public void publishMessageOnMqttWithAppVersion(Context context, String channelName, String messageString, int qos, boolean isRetained) {
        try {
            // Appends a newline and the app version to the payload, e.g. "ok" becomes "ok\n Rider
            // App: v" followed by the version name; getBytes uses the platform default charset.
            String messageWithAppVersion = messageString + "\n Rider App: v" + AppInfoUtils.getAppVersionName();
            mqttSingleton.publish(channelName, messageWithAppVersion.getBytes(), qos, isRetained);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}

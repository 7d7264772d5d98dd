/*
 * Runs a started Android service that keeps one shared Paho MQTT client connected for a logged-in
 * rider, turns order messages from the broker into local order records, and answers them with
 * acknowledgements. onStartCommand sets the service as the client's callback and connects. Paho
 * then calls connectComplete, which subscribes and publishes an online status. Each delivery goes
 * through messageArrived: it filters repeats and self-echoes, routes rider order topics through
 * handleRiderChannelRequests to modifyOrderDb, and publishes an app acknowledgement. The client
 * comes from MqttSingleton and outlives the service; it is only disconnected on destroy after
 * logout.
 */
package in.miberel.radagast.mqtt;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.notifications.AppNotifData;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.orders.doms.MagicOrderParams;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.MqttSingleton;
import in.miberel.radagast.utils.BatteryUtils;
import in.miberel.radagast.utils.ConstantKeys;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.OrderUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UtilityMethods;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttService extends Service implements MqttCallbackExtended {

    private static final String TAG = "MqttService";

    // The Quality Of Service (QOS) is set to 1 so that the incoming messages are receive at least once
    public static final int QOS = 1;

    private MqttAsyncClient mqttClient;
    /**
     * Last-will payload, registered in mqttConnect as a retained message on the status channel, so
     * the broker itself publishes it if this client drops without a clean disconnect.
     */
    private final byte[] STATUS_TO_PUBLISH_ON_DISCONNECT = "0".getBytes();
    /**
     * Published retained on every successful connect or reconnect, so the status channel holds
     * this value while connected and the will value after an unclean drop.
     */
    private final String STATUS_TO_PUBLISH_ON_CONNECT = "1";
    /**
     * Power-saving listener registered at most once per service instance and unregistered in
     * onDestroy; null means nothing is registered yet.
     */
    private BroadcastReceiver broadcastReceiver;

    // app ack
    public static final String APP_ACK = "APP ACK: ";

    // to avoid duplicate msgs
    private String lastMessageReceived = "";


    /**
     * Returns null, so the service cannot be bound and runs only through startService calls.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification is raised only for an on-duty rider; otherwise the service
        // starts as a plain background service.
        if (SharedPrefs.getInstance().getIsRiderOnDuty()) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            AppNotifData notifData = new AppNotifData();
            notifData.setNotificationTitle("Rider On Duty");
            notifData.setNotificationMessage("Fleetwing is monitoring your location");
            notifData.setNotificationId(ConstantKeys.NOTIFICATION_ID_LOCATION_TRACKING_ON);
            notifData.setNotificationIntent(notificationIntent);
            notifData.setNotificationSound(null);

            Notification notif = NotificationUtils.makeBigNotification(notifData);
            // Uses the same id as the notification, so posting that id elsewhere replaces this
            // one.
            startForeground(ConstantKeys.NOTIFICATION_ID_LOCATION_TRACKING_ON, notif);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // Called on every start request, including a START_STICKY restart with a null intent,
        // which is fine because the intent is never read.
        initiateMqttConnection();
        if (SharedPrefs.getInstance().getIsRiderOnDuty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryUtils.checkBatterySaver(this);
            // The null check stops repeated start commands from registering a second receiver that
            // onDestroy would never unregister.
            if (broadcastReceiver == null) broadcastReceiver = BatteryUtils.registerPowerSavingModeListener(this);
        }
        return START_STICKY;
    }

    private void initiateMqttConnection() {
        // The shared client is reused across service restarts, so the callback is set again here
        // each time to route messages to this instance.
        mqttClient = MqttSingleton.getInstance(this);
        mqttClient.setCallback(MqttService.this);
        // With no valid rider id, the service stops itself instead of connecting, which is how a
        // logout shuts it down on its next start.
        if (UtilityMethods.isRiderIdValid()) {
            mqttConnect();
        } else {
            Log.w(TAG, "STOPPING MQTT SERVICE ON LOGOUT");
            stopSelf();
        }
    }

    /**********
     * MQTT Connection and Subscription

     **********/

    private synchronized void mqttConnect() {
        try {
            // The check skips connect when the shared client is already connected, because
            // onStartCommand can run many times for one client.
            if (!mqttClient.isConnected()) {
                MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
                mqttConnectOptions.setWill(MqttSingleton.STATUS_CHANNEL, STATUS_TO_PUBLISH_ON_DISCONNECT, QOS, true);
                mqttConnectOptions.setAutomaticReconnect(true);
                // A persistent session asks the broker to keep subscriptions and queued QoS 1
                // messages while the client is offline, so messages sent during a short drop
                // arrive after reconnect.
                mqttConnectOptions.setCleanSession(false);
                mqttConnectOptions.setKeepAliveInterval(120);
                mqttConnectOptions.setMaxInflight(500);


                // Asynchronous: failures arrive in onFailure and only log, relying on automatic
                // reconnect; success is handled by connectComplete, which also runs on every
                // reconnect.
                mqttClient.connect(mqttConnectOptions, MqttService.this, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        // subscriptions are made in connectComplete
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken,
                                          Throwable throwable) {
                        Log.d(TAG, "-------------");
                        Log.d(TAG, "MQTT CONNECTION FAILED. WILL AUTO RECONNECT");
                        Log.d(TAG, "-------------");
                        Log.d(TAG, String.valueOf(throwable.getMessage()));
                        Log.d(TAG, "-------------");
                        Log.d(TAG, String.valueOf(throwable.getCause()));
                        Log.d(TAG, "-------------");
                        throwable.printStackTrace();
                        Log.d(TAG, "-------------");
                    }
                });
            }
        } catch (MqttException e) {
            // Any MqttException thrown synchronously by connect is printed and reported to
            // Crashlytics, and the service keeps running without a connection attempt pending.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.e(TAG, "MQTT Connection Lost. Paho will retry automatically");
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {

        /**********
         * Here we can handle all Mqtt Subscriptions.
         **********/
        String msg = new String(message.getPayload());

        // Only the single previous payload is remembered, whatever its topic. For example,
        // receiving A, A, B processes A once and B once, and acknowledges all three messages,
        // while receiving A, B, A processes A twice.
        if (lastMessageReceived.equals(msg)) {
            Log.i(TAG, "-------------------------");
            Log.i(TAG, "Duplicate MQTT Message");
            Log.i(TAG, "On channel: " + topic);
            Log.i(TAG, "Message: " + msg);
            Log.i(TAG, "-------------------------");
            String finalAppAckMessage = APP_ACK + message + "\nTimestamp: " + DateTimeUtils.currDateTimeInString();
            // A repeat is still acknowledged on its own topic but is not routed or stored again.
            MqttSingleton.getInstance(this).publishMessageOnMqttWithAppVersion(this, topic, finalAppAckMessage, QOS, false);
        } else {
            // this is a new message
            if (msg.contains(APP_ACK)) {
                Log.d(TAG, "MQTT msg is an ack by the app itself, ignoring...");
            } else {
                Log.i(TAG, "-------------------------");
                Log.d(TAG, "New MQTT Message");
                Log.i(TAG, "On channel: " + topic);
                Log.i(TAG, "Message: " + msg);
                Log.i(TAG, "-------------------------");
                // Matching uses contains, and the payment and wallet test comes first, so a topic
                // containing both a payment channel name and the rider channel name is ignored
                // rather than routed.
                if (topic.contains(MqttSingleton.PAYMENTS_CHANNEL) || topic.contains(MqttSingleton.WALLET_TRANSACTION_CHANNEL)) {
                    // ignore
                } else if (topic.contains(MqttSingleton.RIDER_CHANNEL)) {
                    handleRiderChannelRequests(topic, msg);
                } else if (topic.contains(MqttSingleton.FETCH_CHANNEL)) {

                } else {
                    Log.e(TAG, "-------------------------");
                    Log.e(TAG, "Unknown channel: " + topic);
                    Log.e(TAG, "Message: " + msg);
                    Log.e(TAG, "-------------------------");
                }
                // updating last msg
                lastMessageReceived = msg;

                // pinging server with app ack
                String finalAppAckMessage = APP_ACK + message + "\nTimestamp: " + DateTimeUtils.currDateTimeInString();
                // The acknowledgement goes back on the topic the message came in on. When the
                // broker echoes it to this client, the APP_ACK prefix check above drops it instead
                // of treating it as a new message.
                MqttSingleton.getInstance(this).publishMessageOnMqttWithAppVersion(this, topic, finalAppAckMessage, QOS, false);
            }
        }
    }


    /**
     * Only the order branch does work. The tracking test must come before the order test because
     * "/ordertracking" also contains "/order"; if the order were swapped, tracking messages would
     * be parsed as orders.
     */
    private synchronized void handleRiderChannelRequests(String topic, String msg) {
        // only order messages are handled here; tracking, notification and duty toggle topics are ignored
        if (topic.contains("/ordertracking")) {

        } else if (topic.contains("/order")) {
            modifyOrderDb(msg);
        } else if (topic.contains("/notif")) {

        } else if (topic.contains("/interactive_notif")) {

        } else if (topic.contains("/toggle_duty")) {

        } else {

        }
    }


    private void modifyOrderDb(String msg) {
        try {
            OrderData orderDisplayData = new OrderData();
            // A payload that is not a JSON object throws JSONException here; it is caught at the
            // bottom, so nothing is acknowledged or stored for it.
            JSONObject orderDataFromServer = new JSONObject(msg);
            String orderId = orderDataFromServer.optString("id");
            int riderId = orderDataFromServer.optInt("rider");
            boolean isOrderInDisplayTable = DbSingleton.getInstance().isOrderPresentInDisplayTable(orderId);
            // optString returns an empty string, not null, for a missing key, so an order without
            // a ping id still sends an acknowledgement carrying only the order id.
            String mqtt_ping_id = orderDataFromServer.optString("mqtt_ping_id"); // mqtt ping id in the mqtt order channel

            // The order acknowledgement goes out before the fields are copied, so it is sent even
            // if a later step fails.
            sendOrderMessageAck(orderId, mqtt_ping_id);

            orderDisplayData.setOrderId(orderId);
            orderDisplayData.setOrderCOID(orderDataFromServer.optString("coid"));
            orderDisplayData.setOrderTime(orderDataFromServer.optString("order_time"));
            orderDisplayData.setOrderAmount(orderDataFromServer.optString("amount"));
            orderDisplayData.setOrderPaymentMode(orderDataFromServer.optString("payment_mode"));

            orderDisplayData.getPickupData().setPickupName(orderDataFromServer.optString("pickup_name"));
            orderDisplayData.getPickupData().setPickupPhoneNumber(orderDataFromServer.optString("pickup_contact_number"));
            orderDisplayData.getPickupData().setPickupAddress(orderDataFromServer.optString("pickup_address"));
            orderDisplayData.getPickupData().setPickupLatitude(orderDataFromServer.optString("pickup_latitude"));
            orderDisplayData.getPickupData().setPickupLongitude(orderDataFromServer.optString("pickup_longitude"));

            orderDisplayData.setDeliveryPhoneNumber(orderDataFromServer.optString("contact_number"));
            orderDisplayData.setDeliveryAddress(orderDataFromServer.optString("drop_address"));

            orderDisplayData.setOrderLocality(orderDataFromServer.optString("sub_locality"));
            orderDisplayData.setOrderDistance(orderDataFromServer.optString("sub_locality_distance"));
            orderDisplayData.setDeliveryLatitude(orderDataFromServer.optString("drop_latitude"));
            orderDisplayData.setDeliveryLongitude(orderDataFromServer.optString("drop_longitude"));
            orderDisplayData.setOrderStatusSource(OrderData.SOURCE_SERVER);

            // An order without a verification object keeps the default verify data, as in the order list.
            JSONObject orderDataForDeliveryVerificationFromServer = orderDataFromServer.optJSONObject("verification");
            if (orderDataForDeliveryVerificationFromServer == null) orderDataForDeliveryVerificationFromServer = new JSONObject();

            orderDisplayData.getVerifyData().setOtpDelivery(orderDataForDeliveryVerificationFromServer.optString("otp_delivery"));
            orderDisplayData.getVerifyData().setIsPodRequired(orderDataForDeliveryVerificationFromServer.optString("require_pod"));

            // The server status is taken only when the order belongs to this rider. If the order
            // belongs to another rider and is already shown, it is marked RIDER_CHANGED. If it
            // belongs to another rider and is not shown, the status is left at its default. A
            // missing "rider" key reads as 0.
            if (riderId == Integer.valueOf(SharedPrefs.getInstance().getRiderId())) {
                orderDisplayData.setOrderStatus(orderDataFromServer.optInt("status"));
            } else if (isOrderInDisplayTable) {
                // order is in display table but now belongs to another rider
                orderDisplayData.setOrderStatus(OrderData.RIDER_CHANGED);
            }

            orderDisplayData.setIsCallSupportEnabled(orderDataFromServer.optBoolean("call_support_display"));
            orderDisplayData.setAllowedNonDelivered(orderDataFromServer.optBoolean("allow_undelivered"));
            orderDisplayData.setVirtualDeliveryPhoneNumber(orderDataFromServer.optString("virtual_contact_number"));

            String custLat = orderDataFromServer.optString("customer_lat");
            String custLong = orderDataFromServer.optString("customer_long");
            if (StringUtils.isValidString(custLat) && StringUtils.isValidString(custLong)) {
                // Coordinates are kept only when both pass the string check and neither parses to
                // zero. For example, "12.9" with "0" is skipped, leaving the order's existing
                // customer location fields at their defaults.
                if (Float.parseFloat(custLat) != 0 && Float.parseFloat(custLong) != 0) {
                    orderDisplayData.setCustomerLat(custLat);
                    orderDisplayData.setCustomerLong(custLong);
                }
            }
            orderDisplayData.setWalletEligibility(orderDataFromServer.optInt("wallet_eligibility", 0));
            orderDisplayData.setAllowedOrderRejection(orderDataFromServer.optBoolean("allow_reject"));

            // adding order lifespan data
            if (orderDataFromServer.has("order_lifespan")) {
                // Guarded with has() so that an absent lifespan keeps the default instead of being
                // overwritten with optInt's 0; the reallocation flag below is guarded the same
                // way.
                orderDisplayData.setOrderLifespan(orderDataFromServer.optInt("order_lifespan"));
            }

            // decide order not collected apparently or not
            orderDisplayData.setAllowedNotCollected(orderDataFromServer.optBoolean("allow_not_collected"));

            // Magic order parameters are attached only when a pickup timestamp is present; the
            // delivery timestamp is copied as is, even if it is empty.
            if (StringUtils.isValidString(orderDataFromServer.optString("magic_pickup_timestamp"))) {
                MagicOrderParams magicOrderParams = new MagicOrderParams();
                magicOrderParams.setMagicPickupTimestamp(orderDataFromServer.optString("magic_pickup_timestamp"));
                magicOrderParams.setMagicDeliveryTimestamp(orderDataFromServer.optString("magic_delivery_timestamp"));
                orderDisplayData.setMagicOrderParams(magicOrderParams);
            }

            if (orderDataFromServer.has("order_reallocation")) {
                orderDisplayData.setOrderReallocation(orderDataFromServer.optBoolean("order_reallocation"));
            }

            // The assembled order is handed off with the source tag "MQTT", and that call decides
            // between creating and updating it.
            OrderUtils.createOrUpdateOrderInApp(this, orderDisplayData, "MQTT");
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendOrderMessageAck(String orderId, String mqtt_ping_id) {
        try {
            // acknowledging the order message to the server
            String msg = "";
            // Builds a pipe-and-comma message. For example, order "42" with ping id "p7" becomes
            // "order_id|42,mqtt_ping_id|p7", and an empty ping id gives "order_id|42".
            if (mqtt_ping_id != null && !mqtt_ping_id.isEmpty()) {
                msg = "order_id|" + orderId + ",mqtt_ping_id|" + mqtt_ping_id;
            } else {
                msg = "order_id|" + orderId;
            }
            // Published directly on this service's client, not retained, with per-call listeners
            // that only log.
            mqttClient.publish(MqttSingleton.ORDER_MESSAGE_ACK_CHANNEL, msg.getBytes(), QOS, false, this, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "---------------------");
                    Log.i(TAG, "ORDER ACK PUBLISH onSuccess FOR: " + orderId + " ON " + MqttSingleton.ORDER_MESSAGE_ACK_CHANNEL);
                    Log.i(TAG, "---------------------");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "---------------------");
                    Log.e(TAG, "Unable to publish ORDER ACK");
                    Log.e(TAG, "---------------------");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so callers outside the service can acknowledge a notification through the shared
     * client. For example, rider "7", id 3 and status "seen" produce
     * "rider_id|7,notification_id|3,status|seen".
     */
    public static void sendNotifStatus(Context context, String status, int notifID) {
        Log.d(TAG, "publishing notif status");
        String rider_id = SharedPrefs.getInstance().getRiderId();
        String notifAckMsg = "rider_id|" + rider_id + ",notification_id|" + notifID + ",status|" + status;
        MqttSingleton.getInstance(context).publishMessageOnMqtt(MqttSingleton.NOTIFICATION_ACK_CHANNEL, notifAckMsg, QOS, false);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.i(TAG, "---------------------");
        Log.i(TAG, "MQTT PUBLISH onSuccess");
        Log.i(TAG, "IS PUBLISH COMPLETE: " + token.isComplete());
        // Paho calls this for each publish from this client that completes, including the app
        // acknowledgements and the status message, not only order acknowledgements.
        Log.i(TAG, "PUBLISH RESPONSE: " + token.getResponse().toString());
        Log.i(TAG, "---------------------");
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "ON DESTROY");
        // Unregisters the receiver registered in onStartCommand.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // The shared client is disconnected only after logout; while a rider is still logged in,
        // it stays connected so a restarted service can reuse it. A clean disconnect does not
        // trigger the last-will message.
        if (!UtilityMethods.isRiderIdValid()) {
            try {
                mqttClient.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
            super.onDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String s) {
        // Runs on the first connect and on each automatic reconnect, so subscriptions and the
        // online status are set up again every time.
        if (reconnect) {
            Log.d(TAG, "Automatically Reconnected to Broker!");
        } else {
            Log.d(TAG, "Connected To Broker for the first time!");
        }
        try {
            // The "/#" wildcard covers every subtopic under the rider channel, which is what
            // handleRiderChannelRequests later tells apart by substring.
            mqttClient.subscribe(MqttSingleton.RIDER_CHANNEL + "/#", QOS);
            mqttClient.subscribe(MqttSingleton.FETCH_CHANNEL, QOS);
            mqttClient.subscribe(MqttSingleton.ORDER_TRACKING_CHANNEL, QOS);
            mqttClient.subscribe(MqttSingleton.PAYMENTS_CHANNEL, QOS);
            // Retained, so it replaces the retained will value on the status channel whenever the
            // client comes back.
            MqttSingleton.getInstance(this).publishMessageOnMqtt(MqttSingleton.STATUS_CHANNEL, STATUS_TO_PUBLISH_ON_CONNECT, QOS, true);
        } catch (MqttException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}

/*
 * Receives fused location results in the background and reports each rider fix to the server. For
 * every intent carrying a result, it takes the last location, holds a partial wake lock and
 * publishes a text message over MQTT. It falls back to an HTTP call through Retrofit when MQTT is
 * disconnected or the publish fails or throws. Every completion path of the send ends in workDone,
 * which releases the wake lock and counts down the latch that onHandleIntent waits on, so each
 * intent is handled only after the previous send has finished.
 */
package in.miberel.radagast.location;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.location.LocationResult;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.event_doms.LocationChangeEvent;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.MqttSingleton;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.util.concurrent.CountDownLatch;

import okhttp3.RequestBody;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationIntentService extends IntentService {
    private final static String TAG                  = "LocationIntentService";
    /**
     * Counted down in workDone; onHandleIntent blocks on it until the asynchronous send has
     * finished. Made anew for each intent, since one running service handles intent after intent.
     */
    private CountDownLatch      doneSignal           = new CountDownLatch( 1 );
    /**
     * Static, set in acquireWakelock before each send and released in workDone.
     */
    private static WakeLock wakeLock;

    public LocationIntentService() {
        super( "LocationIntentService" );
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        // If the intent contains a location, send it to the server
        if( ( intent != null ) && LocationResult.hasResult( intent ) ) {
            LocationResult locationResult = LocationResult.extractResult( intent );
            // getLastLocation gives the newest fix when the result batches several.
            Location location = locationResult.getLastLocation();
            // Reset before sending, since a latch already at zero would let await return at once.
            doneSignal = new CountDownLatch( 1 );

            // Held from here until workDone so the CPU keeps running while the asynchronous send
            // is in flight.
            acquireWakelock();

            sendLocationToServer( location );


            try {
                /** wait until location has been successfully sent **/
                doneSignal.await();
            } catch( InterruptedException e ) {
                // An interrupt ends the wait early and is only logged.
                Crashlytics.logException( e );
            }
        }
    }



    private void acquireWakelock() {

        PowerManager powerManager = ( PowerManager ) getApplicationContext().getSystemService( Context.POWER_SERVICE );
        // PARTIAL_WAKE_LOCK keeps the CPU on while letting the screen turn off.
        wakeLock = powerManager.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "LocationIntentService.wakelock" );
        wakeLock.acquire();
    }


    /**
     * Sends the location to the server and posts it on the event bus
     * @param location Location of the rider
     */
    private void sendLocationToServer(Location location) {
        Log.d("LocationIntentService", "sendLocationToServer: LOCATION CAPTURED: " + location.getLatitude()+"\t"+location.getLongitude());
        sendWithMqtt(location);

        // Posted right after the send is started, without waiting for MQTT or HTTP to finish.
        UtilityMethods.sendEventInEventBus(new LocationChangeEvent(location));

    }

    private void sendWithMqtt(Location riderLocation) {

        // Builds comma-separated key|value pairs; a fix at 12.5, 77.25 with accuracy 8.0 starts
        // "last_latitude|12.5, last_longitude|77.25", then adds rider_id and time, and ends ",
        // accuracy|8.0".
        String msg = "last_latitude|"+riderLocation.getLatitude()+ ", last_longitude|"+riderLocation.getLongitude()+
                ", rider_id|"+SharedPrefs.getInstance().getRiderId()+
                ", time|"+DateTimeUtils.currDateTimeInString()
                + ", accuracy|" + riderLocation.getAccuracy();

        byte[] locationDataInByte = msg.getBytes();
        Log.d(TAG, "RIDER LOCATION BEING SENT VIA MQTT: " + msg);
        /** If MQTT connected than publish the location **/
        if(MqttSingleton.getInstance(this).isConnected()){
            publishLocationFromMqtt(locationDataInByte, riderLocation);
        }else {
            Log.e(TAG, "---------------------");
            Log.e(TAG, "MQTT IS NOT CONNECTED TO SEND LOCATIONS");
            Log.e(TAG, "---------------------");
            sendWithRetrofit(riderLocation);
        }
    }

    private void publishLocationFromMqtt(final byte[] locationDataInByte, final Location riderLocation) {
        try {
            // Publishes at MqttService.QOS with the retained flag off, so the broker keeps no copy
            // for later subscribers.
            MqttSingleton.getInstance(this).publish(MqttSingleton.LOCATION_CHANNEL,
                    locationDataInByte,
                    MqttService.QOS,
                    false,
                    LocationIntentService.this,
                    new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.i(TAG, "---------------------");
                            Log.i(TAG, "MQTT LOCATION PUBLISH onSuccess FOR: " + riderLocation.getTime()+" | "+riderLocation.getLatitude()+ ", "+ riderLocation.getLongitude());
                            Log.i(TAG, "IS LOCATION PUBLISH COMPLETE: " + asyncActionToken.isComplete());
                            Log.i(TAG, "LOCATION PUBLISH RESPONSE: " + asyncActionToken.getResponse().toString());
                            Log.i(TAG, "---------------------");
                            // Success is the only MQTT path that finishes the work directly.
                            workDone();
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.e(TAG, "---------------------");
                            Log.e(TAG, "Unable to publish rider Location via MQTT");
                            Log.e(TAG, "---------------------");


                            /** If publish failed tries with Retrofit **/
                            sendWithRetrofit(riderLocation);


                        }
                    });
        } catch (MqttException e) {
            // A synchronous publish error takes the same HTTP fallback as an asynchronous failure,
            // so the Retrofit callback still counts the latch down.
            e.printStackTrace();
            /** If publish failed tries with Retrofit **/
            sendWithRetrofit(riderLocation);

        }
    }

    /**
     * Sends the location JSON from NetworkParams as the request body for this rider id, queued by
     * Retrofit so the outcome arrives on a callback.
     */
    private void sendWithRetrofit(final Location location) {
        Log.d(TAG, "Sending location to server via HTTP");
        JSONObject params = NetworkParams.getParamsForNewLocation(location);
        NetworkApis client = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient();
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());
        Call<NetworkApis.ResponseBean> call = client.sendLocationWithRetrofit(SharedPrefs.getInstance().getRiderId(), body);
        call.enqueue(new Callback<NetworkApis.ResponseBean>() {
            @Override
            public void onResponse(Call<NetworkApis.ResponseBean> call, Response<NetworkApis.ResponseBean> response) {
                // Success and error responses both finish the work.
                if(response != null && response.isSuccessful()){
                    workDone();
                }else {
                    workDone();
                }
            }

            @Override
            public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {
                // A network failure also finishes the work, releasing the waiting onHandleIntent.
                workDone();

            }
        });
    }

    /**
     * Checking isHeld avoids releasing a lock that is no longer held.
     */
    private void workDone(){
        if(wakeLock.isHeld())
            wakeLock.release();
        doneSignal.countDown();
    }


}

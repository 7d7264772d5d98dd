package in.miberel.radagast.utils;

import android.content.Context;
import android.content.Intent;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.mqtt.MqttService;

public class ServiceUtils {

    /**
     * Stops and starts MqttService, so it is created again: it reconnects if needed and runs in
     * the foreground only while the rider is on duty.
     */
    public static void restartMqttService() {
        Context context = RadagastApp.getInstance();
        Intent serviceIntent = new Intent(context, MqttService.class);
        context.stopService(serviceIntent);
        context.startService(serviceIntent);
    }
}

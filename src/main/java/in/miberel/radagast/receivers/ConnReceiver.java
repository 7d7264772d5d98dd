package in.miberel.radagast.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.miberel.radagast.R;
import in.miberel.radagast.event_doms.InternetMqttConnectivityStatusEvent;
import in.miberel.radagast.notifications.AppNotifData;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.SnackbarSingleton;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.ServiceUtils;
import in.miberel.radagast.utils.UtilityMethods;

/**
 * Reacts to connectivity changes only when the status differs from the last stored one, so
 * repeated broadcasts of the same state do nothing.
 */
public class ConnReceiver extends BroadcastReceiver {

    private static final int NOTIFY_ME_ID = 1107;
    private static final String TAG = "ConnReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkUtils.getConnectivityStatus(context);
        // Boot broadcasts return before the stored status is updated, so the next real change
        // still compares against the saved value.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;

        if (SharedPrefs.getInstance().getLastInternetEventMode() != status) {
            SharedPrefs.getInstance().setLastInternetEventMode(status);
            // Status 0 means no connection; any non-zero value is treated as online.
            if (status != 0) {
                handleInternetOnEvent(context);
            } else if (status == 0) {
                handleInternetOffEvent(context);
            }
        }
    }

    /**
     * Handles all the operations when the event for internet ON occurs
     */
    public static void handleInternetOnEvent(Context context) {
        // Clears the internet-disabled notification, which shares NOTIFY_ME_ID with
        // makeInternetDisableNotification.
        NotificationUtils.dismissNotification(NOTIFY_ME_ID);
        // MQTT is restarted so it reconnects once the network is back.
        ServiceUtils.restartMqttService();

            /*Snackbar to inform no internet*/
        SnackbarSingleton.getInstance().dismiss();

            /*Informing the subscribers about the network connectivity*/
        informInternetStatusChange();


    }

    /**
     * Handles all the operations when the event for internet OFF occurs
     */
    public static void handleInternetOffEvent(Context context) {
        Log.i(TAG, "INTERNET OFF EVENT RECEIVED");
        // The settings notification is raised only while the rider is on duty; the snackbar is
        // shown in every case.
        if (SharedPrefs.getInstance().getIsRiderOnDuty()) {

            //Intent for internet disable notification
            Intent dataUsageIntent = new Intent();
            // Targets the platform settings app's data usage screen.
            dataUsageIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            makeInternetDisableNotification(dataUsageIntent,
                    context.getString(R.string.internet_disabled),
                    context.getString(R.string.open_settings), 0);
        }

            /*Snackbar to inform no internet*/
        SnackbarSingleton.getInstance().show();

    }

    /**
     * Interface to inform the subscribers about the connectivity changes
     */
    public static void informInternetStatusChange() {
        UtilityMethods.sendEventInEventBus(new InternetMqttConnectivityStatusEvent());
    }

    /**
     * Notification for mobile or wifi disabled.
     *
     * @param intentForPush Intent
     * @param title         Title of notification
     * @param msg           Text of notification
     * @param priority      Notification Priority
     */
    public static void makeInternetDisableNotification(Intent intentForPush, String title, String msg, int priority) {
        AppNotifData appNotificationData = new AppNotifData();
        appNotificationData.setNotificationTitle(title);
        appNotificationData.setNotificationMessage(msg);
        appNotificationData.setNotificationId(NOTIFY_ME_ID);
        appNotificationData.setNotificationIntent(intentForPush);
        // A tap removes the notification, but the user cannot swipe it away.
        appNotificationData.setIsAutoCancelable(true);
        appNotificationData.setIsUserDismissable(false);
        appNotificationData.setNotificationPriority(priority);

        NotificationUtils.makeBigNotification(appNotificationData);
    }
}

/*
 * Responds to location broadcasts by posting a persistent, maximum-priority notification when the
 * rider is on duty and both network and GPS location are off. In every other case it cancels that
 * same notification.
 */
package in.miberel.radagast.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.notifications.AppNotifData;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.ConstantKeys;
import in.miberel.radagast.utils.LocationUtils;

public class LocationModReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SharedPrefs.getInstance().getIsRiderOnDuty() && !LocationUtils.isNetworkLocationEnabled(context) &&
                !LocationUtils.isGPSLocationEnabled(context)) {
            // The tap intent opens MainActivity in a new task, clearing the task's existing
            // activities; a receiver has no activity task of its own.
            Intent intentForPush = new Intent(context, MainActivity.class);

            AppNotifData appNotificationData = new AppNotifData();
            intentForPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appNotificationData.setNotificationTitle("Location Turned OFF");
            appNotificationData.setNotificationMessage("You will not receive any orders. Please turn Location ON");
            // The same id is cancelled below.
            appNotificationData.setNotificationId(ConstantKeys.NOTIFICATION_ID_LOCATION_DISABLED);
            appNotificationData.setNotificationIntent(intentForPush);
            // Neither auto-cancelled nor user-dismissable, so it stays until the else branch
            // cancels it once location returns or the rider goes off duty.
            appNotificationData.setIsAutoCancelable(false);
            appNotificationData.setNotificationPriority(Notification.PRIORITY_MAX);
            appNotificationData.setIsUserDismissable(false);
            NotificationUtils.makeBigNotification(appNotificationData);
        } else {
            NotificationManager mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling through the system NotificationManager does nothing when no notification
            // with this id is showing.
            mNotificationManager.cancel(ConstantKeys.NOTIFICATION_ID_LOCATION_DISABLED);
        }
    }
}

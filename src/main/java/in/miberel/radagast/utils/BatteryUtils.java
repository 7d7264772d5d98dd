/*
 * Warns the rider with a high-priority notification while the phone is in battery saver and
 * removes the warning when saver is off. checkBatterySaver tests the mode once.
 * registerPowerSavingModeListener registers a receiver that repeats the same test each time the
 * mode changes. Both paths pass the notification ID that dismissing cancels.
 */
package in.miberel.radagast.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.notifications.AppNotifData;
import in.miberel.radagast.notifications.NotificationUtils;

public class BatteryUtils {

    /**
     * TargetApi only silences the lint check; isPowerSaveMode needs Lollipop, so callers must not
     * call this on older versions.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void checkBatterySaver(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (powerManager.isPowerSaveMode()) {
            showBatterySaverNotif(context);
        } else {
            dismissBatterySaverNotif(context);
        }
    }

    public static BroadcastReceiver registerPowerSavingModeListener(Context context) {
        BroadcastReceiver powerSaverChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                //In LOLLIPOP onwards Checks if the system is in power save mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode()) {
                    showBatterySaverNotif(context);
                } else {
                    dismissBatterySaverNotif(context);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        context.registerReceiver(powerSaverChangeReceiver, filter);

        // The receiver is returned so the caller can unregister it with the same context.
        return powerSaverChangeReceiver;
    }

    private static void showBatterySaverNotif(Context context) {
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // Tapping the notification opens MainActivity in a fresh task, clearing any activities
        // already in that task.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        AppNotifData appNotifData = new AppNotifData();

        appNotifData.setNotificationPriority(Notification.PRIORITY_MAX);
        appNotifData.setIsAutoCancelable(false);
        appNotifData.setIsUserDismissable(false);
        appNotifData.setNotificationId(ConstantKeys.NOTIFICATION_ID_BATTERY_LOW);
        appNotifData.setNotificationIntent(mainActivityIntent);
        appNotifData.setNotificationTitle("App may not work in Battery Saver");
        appNotifData.setNotificationMessage("Keep the app opened or charge your phone");
        NotificationUtils.makeBigNotification(appNotifData);
    }

    private static void dismissBatterySaverNotif(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).
                cancel(ConstantKeys.NOTIFICATION_ID_BATTERY_LOW);
    }
}

/*
 * Builds and posts Android notifications from server-sent notification data, and picks which
 * stored mandatory notification should open a full-screen activity instead.
 * makeBroadcastNotification copies a ServerNotificationData into an AppNotifData.
 * makeBigNotification turns that into a NotificationCompat builder, and buildNotification adds
 * flags and posts the result. One notification id ties the steps together: it is the PendingIntent
 * request code, the id the notification is posted under, and the id dismissNotification cancels.
 * fetchNotifWithMandatoryPriority reads stored records through DbSingleton, parses each with Gson
 * and starts at most one activity per call.
 */
package in.miberel.radagast.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;

import java.util.HashMap;
import java.util.List;

public class NotificationUtils {

    /**
     * Builds the notification and also posts it through buildNotification, then returns the posted
     * object, so callers must not post it a second time. The action list is iterated without a
     * null check, so getActionList() must return a list, possibly empty.
     */
    public static Notification makeBigNotification(AppNotifData appNotifData) {
        Context context = RadagastApp.getInstance();
        int notificationId =appNotifData.getNotificationId();
        String message=appNotifData.getNotificationMessage();
        List<NotificationCompat.Action> actionList=appNotifData.getActionList();
        NotificationCompat.Builder notificationBuilder;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder =
                new NotificationCompat.Builder(context);

        // Using the notification id as the request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a repost with the same id, say 7, replace the extras of the
        // existing intent rather than keep stale ones.
        final PendingIntent contentIntent = PendingIntent
                .getActivity(context, notificationId, appNotifData.getNotificationIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentTitle(appNotifData.getNotificationTitle());
        // When the message fails StringUtils.isValidString, the notification shows the title only
        // and gets no big-text style further down.
        if (StringUtils.isValidString(message)) {
            notificationBuilder.setContentText(message);
        }

        notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        // A zero icon resource means no large icon. The vector drawable is converted to a Bitmap
        // because setLargeIcon takes a bitmap.
        if (appNotifData.getIcon() != 0) {
            notificationBuilder.setLargeIcon(UiUtils.getBitmapFromVectorDrawable(context, appNotifData.getIcon()));
        }
        notificationBuilder.setSmallIcon(R.drawable.miberel_icon_red);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setGroupSummary(true);
        notificationBuilder.setAutoCancel(appNotifData.isAutoCancelable());

        if (appNotifData.getNotificationSound() != null) {
            notificationBuilder.setSound(appNotifData.getNotificationSound());
        }
        notificationBuilder.setPriority(appNotifData.getNotificationPriority());
        notificationBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Actions are added in list order, which is the order the buttons appear.
        for (int counter = 0; counter < actionList.size(); counter++) {
            notificationBuilder.addAction(actionList.get(counter));
        }

        // Add complete message for expanded view
        if (StringUtils.isValidString(message)) {
            NotificationCompat.BigTextStyle completeTextNotificationStyle = new NotificationCompat.BigTextStyle();
            completeTextNotificationStyle.bigText(message);
            notificationBuilder.setStyle(completeTextNotificationStyle);
        }


        return buildNotification(appNotifData,notificationId, mNotificationManager, notificationBuilder);

    }

    /**
     * Finishes what makeBigNotification set up: it builds, applies the extra flags, then posts, so
     * the flags are in place before the system sees the notification.
     */
    private static Notification buildNotification(AppNotifData appNotificationData, int notificationId, NotificationManager mNotificationManager, NotificationCompat.Builder notificationBuilder) {
        Notification notification = notificationBuilder.build();
        // The caller's flags are ORed in, so flags the builder already set, such as auto-cancel,
        // are kept.
        notification.flags |= appNotificationData.getNotificationFlags();
        // For a broadcast with priority 0 or 1 this adds ongoing, alert-once and no-clear, so the
        // notification stays in the tray until the app cancels it or auto-cancel removes it on
        // tap.
        if (!appNotificationData.isUserDismissable())
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE
                    | Notification.FLAG_NO_CLEAR;
        // Posting under an id that is already showing replaces that notification instead of adding
        // a second one.
        mNotificationManager.notify(notificationId, notification);
        return notification;
    }

    /**
     * Used to remove notification from the notification tray.
     */

    public static void dismissNotification(int notificationId) {
        // The id must be the one passed to makeBigNotification; cancelling an id that is not
        // showing has no effect.
        NotificationManager mNotificationManager =
                (NotificationManager) RadagastApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    /**
     * Maps the server fields onto an AppNotifData, posts the notification and then records an
     * analytics event. The tap intent carries the whole ServerNotificationData as a Serializable
     * extra.
     */
    public static void makeBroadcastNotification(Context context, ServerNotificationData notificationData) {
        AppNotifData appNotificationData = new AppNotifData();
        int notifId = notificationData.getNotificationId();
        appNotificationData.setNotificationId(notifId);
        appNotificationData.setNotificationTitle(notificationData.getNotificationTitle());
        appNotificationData.setNotificationMessage(notificationData.getNotificationDescription());
        appNotificationData.setNotificationPriority(notificationData.getNotificationPriority());
        Intent intent = new Intent(context, BroadcastNotificationActivity.class);
        intent.putExtra("notificationData", notificationData);
        // False marks an intent opened from the tray; fetchNotifWithMandatoryPriority passes true
        // for the same extra.
        intent.putExtra("notifFromMainActivity", false);
        appNotificationData.setNotificationIntent(intent);
        appNotificationData.setNotificationFlags(Notification.FLAG_ONLY_ALERT_ONCE);
        appNotificationData.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        appNotificationData.setIsAutoCancelable(true);

        // Priorities 0 and 1 cannot be dismissed by the user, priority 2 can
        if (notificationData.getNotificationPriority() == 0 ||
                notificationData.getNotificationPriority() == 1) {
            appNotificationData.setIsUserDismissable(false);

        } else if (notificationData.getNotificationPriority() == 2) {
            appNotificationData.setIsUserDismissable(true);
        }
        // A priority outside 0 to 2 calls neither setter above, so dismissability stays at
        // whatever AppNotifData starts with.
        makeBigNotification(appNotificationData);

        // The event is tagged with the notification id as a string, for example "42".
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("notifId", String.valueOf(notificationData.getNotificationId()));
        Analytics.triggerEvent("Broadcast Notification Shown", eventMap, context);
    }

    /**
     * Looks for a stored priority-0 record that has not expired and has usable payload, then opens
     * the broadcast or the interactive activity for it. Nothing happens when the list is empty or
     * no record qualifies.
     */
    public static void fetchNotifWithMandatoryPriority(Context context) {
        List<NotificationData> notificationDataList = DbSingleton.getInstance().readAllRiderAppNotificationData();
        if (notificationDataList.size() > 0) {
            for (int i = 0; i < notificationDataList.size(); i++) {
                // The pending count is read again on each pass; priority-0 records act only while
                // that table has no rows.
                long pendingHlOrderCount = DbSingleton.getInstance().getCountInOrderDisplayTable();
                if (notificationDataList.get(i).getNotifPriority() == 0 && pendingHlOrderCount == 0) {
                    String dataStr = notificationDataList.get(i).getNotifData();
                    Gson gson = new Gson();
                    // The stored record keeps the server JSON as a string, so each one is parsed
                    // back into ServerNotificationData here.
                    ServerNotificationData serverNotificationData = gson.fromJson(dataStr, ServerNotificationData.class);
                    // The record qualifies when it has a valid expiration later than now, or no
                    // expiration at all. For example, an expiration of "2000-01-01 00:00:00"
                    // parses to a past time and is skipped. A non-null value that fails
                    // isValidString matches neither side and is skipped too.
                    if ((StringUtils.isValidString(serverNotificationData.getExpirationTime()) &&
                            DateTimeUtils.convertStringDateTimeInLong(serverNotificationData.getExpirationTime(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm aa", true)
                                    > System.currentTimeMillis()) ||
                            serverNotificationData.getExpirationTime() == null) {
                        if (serverNotificationData.getPayload() != null && (serverNotificationData.getPayload().getPayloadMessage() != null ||
                                serverNotificationData.getPayload().getQuestionsData().size() > 0)) {
                            // TEXT is 0, so media types 0 to 5 take the broadcast path. Only a
                            // negative type goes to the interactive branch, such as the -1 of a
                            // PayloadMessage that getPayloadMessage had to create.
                            if (((serverNotificationData.getPayload().getPayloadMessage().getNotificationMediaType()) >= ServerNotificationData.TEXT)) {
                                // The broadcast activity is shown only while the record is still
                                // Received, compared ignoring case.
                                if (notificationDataList.get(i).getNotifStatus().equalsIgnoreCase(ServerNotificationData.RECEIVED)) {
                                    Intent intent = new Intent(context, BroadcastNotificationActivity.class);
                                    intent.putExtra("notificationData", serverNotificationData);
                                    intent.putExtra("notifFromMainActivity", true);
                                    context.startActivity(intent);
                                    // Breaking after the first launch means at most one activity
                                    // starts per call, and the earliest qualifying record in list
                                    // order wins.
                                    break;
                                }
                            } else {
                                // The interactive activity needs at least one question and accepts
                                // a record that is either Received or Read.
                                if (serverNotificationData.getPayload().getQuestionsData() != null
                                        && serverNotificationData.getPayload().getQuestionsData().size() > 0 && (notificationDataList.get(i).getNotifStatus().equalsIgnoreCase(ServerNotificationData.RECEIVED) ||
                                        notificationDataList.get(i).getNotifStatus().equalsIgnoreCase(ServerNotificationData.READ))) {
                                    Intent intent = new Intent(context, InteractiveNotificationActivity.class);
                                    intent.putExtra("interactiveNotificationData", serverNotificationData);
                                    intent.putExtra("interactiveNotifFromMainActivity", true);
                                    context.startActivity(intent);
                                    break;
                                }
                            }
                        } else {
                            // A record whose payload has neither message nor questions is only
                            // logged by id, and the loop moves on.
                            Crashlytics.log("Notification Payload null " + notificationDataList.get(i).getNotifId());
                        }
                    }
                }
            }
        }
    }
}

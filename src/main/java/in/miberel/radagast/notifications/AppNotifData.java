/*
 * Holds the settings for one app notification as a plain mutable bean: title, message, id, icon,
 * image link, target intent, action buttons, priority, sound and flags. Defaults come from field
 * initializers, so a fresh object auto-cancels, is user dismissable, has default priority, the
 * app's bundled notification sound and the show-lights flag. Each setter stores the given value as
 * it is, with no checks and no copying.
 */
package in.miberel.radagast.notifications;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import in.miberel.radagast.R;
import in.miberel.radagast.utils.AppInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class AppNotifData {
    private String notificationTitle;
    private String notificationMessage;
    private int notificationId;
    private boolean isAutoCancelable = true;
    private boolean isUserDismissable = true;
    @DrawableRes
    private int icon = 0;
    /**
     * Starts empty rather than null, though setImageUrl can still store null.
     */
    private String imageUrl = "";

    private Intent notificationIntent;

    /**
     * The list is handed out and replaced by reference, so adding to the result of getActionList
     * changes this object's actions.
     */
    private List<NotificationCompat.Action> actionList = new ArrayList<>();

    private int notificationPriority = NotificationCompat.PRIORITY_DEFAULT;

    @Nullable
    private Uri notificationSound = Uri.parse("android.resource://" + AppInfoUtils.getPackageName() + "/" + R.raw.notification_sound);

    /**
     * Bit flags: setNotificationFlags replaces the whole value, so a caller adding a flag must
     * combine it with the current value using bitwise OR.
     */
    private int notificationFlags = Notification.FLAG_SHOW_LIGHTS;

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public Intent getNotificationIntent() {
        return notificationIntent;
    }

    public void setNotificationIntent(Intent notificationIntent) {
        this.notificationIntent = notificationIntent;
    }

    @Nullable
    public Uri getNotificationSound() {
        return notificationSound;
    }

    public void setNotificationSound(@Nullable Uri notificationSound) {
        this.notificationSound = notificationSound;
    }

    public int getNotificationPriority() {
        return notificationPriority;
    }

    public void setNotificationPriority(int notificationPriority) {
        this.notificationPriority = notificationPriority;
    }

    public boolean isAutoCancelable() {
        return isAutoCancelable;
    }

    public void setIsAutoCancelable(boolean isAutoCancelable) {
        this.isAutoCancelable = isAutoCancelable;
    }

    public boolean isUserDismissable() {
        return isUserDismissable;
    }

    public void setIsUserDismissable(boolean isUserDismissable) {
        this.isUserDismissable = isUserDismissable;
    }

    public List<NotificationCompat.Action> getActionList() {
        return actionList;
    }

    public void setActionList(List<NotificationCompat.Action> actionList) {
        this.actionList = actionList;
    }

    public int getNotificationFlags() {
        return notificationFlags;
    }

    public void setNotificationFlags(int notificationFlags) {
        this.notificationFlags = notificationFlags;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }
}

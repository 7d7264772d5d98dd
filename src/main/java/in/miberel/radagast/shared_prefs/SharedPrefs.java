/*
 * Stores the rider's profile and session data (ids, name, phone number, auth token, duty flag,
 * notification and alarm state) in a private SharedPreferences file behind a process-wide
 * singleton. initInstance(Context) must create that singleton before getInstance() is used. Each
 * value has its own key constant; getters return a type-specific default when the key is absent,
 * and setters commit synchronously and report success. The device id works differently: it is
 * derived once from telephony and Android ID values, then cached in the same file.
 */
package in.miberel.radagast.shared_prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.utils.StringUtils;

import java.util.UUID;

/**
 * The singleton and its preferences file stay in use for the whole process once created.
 */
public class SharedPrefs {

    /**
     * Stays null until initInstance runs; getInstance throws while it is null.
     */
    private static SharedPrefs sharedPrefs;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SharedPrefs(Context context) {
        preferences = context.getSharedPreferences("RADAGAST_RIDER_SHARED_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Repeat calls return the first instance and ignore their context.
     */
    public static SharedPrefs initInstance(Context context) {
        if (sharedPrefs == null) {
            // The application context avoids pinning an Activity in this static field.
            sharedPrefs = new SharedPrefs(context.getApplicationContext());
        }
        return sharedPrefs;
    }

    /**
     * Wipes every key, including the cached device id, so the next getDeviceId call derives and
     * stores it again.
     */
    public void clearAll() {
        preferences.edit().clear().commit();
    }

    public static SharedPrefs getInstance() {
        if (sharedPrefs == null) {
            throw new IllegalArgumentException("Should use initInstance(Context) at least once " +
                    "before using this method.");
        }
        return sharedPrefs;
    }

    // Getters and Setters follow from here.

    private final String RIDER_ID = "Rider_ID";
    /**
     * Returned when no rider id is saved; getClusterId uses the same fallback.
     */
    private static final String DEFAULT_RIDER_ID = "-1";

    public String getRiderId() {
        return preferences.getString(RIDER_ID, DEFAULT_RIDER_ID);
    }

    public boolean setRiderId(String riderId) {
        return preferences.edit().putString(RIDER_ID, riderId).commit();
    }

    private final String CLUSTER_ID = "Cluster_ID";


    /**
     * Falls back to the rider id default "-1" when no cluster id is stored.
     */
    public String getClusterId() {
        return preferences.getString(CLUSTER_ID, DEFAULT_RIDER_ID);
    }

    public boolean setClusterId(String riderId) {
        return preferences.edit().putString(CLUSTER_ID, riderId).commit();
    }

    private final String RIDER_NAME = "Rider_Name";
    public String getRiderName() {
        return preferences.getString(RIDER_NAME, "");
    }

    public boolean setRiderName(String name) {
        return preferences.edit().putString(RIDER_NAME, name).commit();
    }

    private final String RIDER_NUMBER = "Rider_Number";

    public String getRiderNumber() {
        return preferences.getString(RIDER_NUMBER, "");
    }

    public boolean setRiderNumber(@NonNull String riderNum) {
        return preferences.edit().putString(RIDER_NUMBER, riderNum).commit();
    }

    private final String IS_RIDER_ON_DUTY = "Is_Rider_On_Duty";

    /**
     * False until a duty state has been saved.
     */
    public boolean getIsRiderOnDuty() {
        return preferences.getBoolean(IS_RIDER_ON_DUTY, false);
    }

    public boolean setIsRiderOnDuty(boolean isRiderOnDuty) {
        return preferences.edit().putBoolean(IS_RIDER_ON_DUTY, isRiderOnDuty).commit();
    }

    private final String AUTH_TOKEN = "Auth_Token";

    /**
     * Empty string when no token has been saved.
     */
    public String getAuthToken() {
        return preferences.getString(AUTH_TOKEN, "");
    }

    public boolean setAuthToken(String authToken) {
        return preferences.edit().putString(AUTH_TOKEN, authToken).commit();
    }

    private final String RIDER_DEVICE_ID = "Rider_Device_Id";

    /**
     * Returns the cached id when StringUtils.isValidString accepts it; otherwise builds one from
     * telephony and Android ID values and caches it. Reads system services through the RadagastApp
     * instance.
     */
    public String getDeviceId() {
        final Context context = RadagastApp.getInstance();
        String deviceId = preferences.getString(RIDER_DEVICE_ID, "");
        if (!StringUtils.isValidString(deviceId)) {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null result into the text "null", so the hashCode()
            // calls below never hit null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The high 64 bits are the Android ID hash, sign-extended. The low 64 bits hold the
            // device id hash in the upper half and the SIM serial hash in the lower half. The mask
            // stops a negative serial hash from spreading into the upper half: a hash of -1
            // becomes 0xffffffffL rather than all ones.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) |
                    (tmSerial.hashCode() & 0xffffffffL));
            deviceId = deviceUuid.toString();
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // later calls see the id without waiting.
            preferences.edit().putString(RIDER_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    private final String SESSION_ID = "Session_Id";

    public String getSessionId() {
        return preferences.getString(SESSION_ID, "");
    }

    public boolean setSessionId(String sessionId) {
        return preferences.edit().putString(SESSION_ID, sessionId).commit();
    }

    private final String CITY_NAME = "City_Name";

    public String getCityName() {
        return preferences.getString(CITY_NAME, "");
    }

    public boolean setCityName(String cityName) {
        return preferences.edit().putString(CITY_NAME, cityName).commit();
    }

    private final String CLUSTER_NAME = "Cluster_Name";

    public String getClusterName() {
        return preferences.getString(CLUSTER_NAME, "");
    }

    public boolean setClusterName(String clusterName) {
        return preferences.edit().putString(CLUSTER_NAME, clusterName).commit();
    }

    private final String HAS_LEARNED_SCROLLING = "hasLearnedScrolling";

    /**
     * False on a fresh install or after clearAll, until the flag is set.
     */
    public boolean hasLearnedScrolling() {
        return preferences.getBoolean(HAS_LEARNED_SCROLLING, false);
    }

    public boolean setHasLearnedScrolling(boolean hasLearnedScrolling) {
        return preferences.edit().putBoolean(HAS_LEARNED_SCROLLING, hasLearnedScrolling).commit();
    }

    private final String SUPPORT_NUMBER = "Support_Number";

    public String getSupportNumber() {
        return preferences.getString(SUPPORT_NUMBER, "");
    }

    public boolean setSupportNumber(String supportNumber) {
        return preferences.edit().putString(SUPPORT_NUMBER, supportNumber).commit();
    }

    private final String HAS_BANK_INFO = "Has_Bank_Info";

    /**
     * False until bank info has been recorded.
     */
    public boolean hasBankInfo() {
        return preferences.getBoolean(HAS_BANK_INFO, false);
    }

    public boolean setHasBankInfo(boolean hasBankInfo) {
        return preferences.edit().putBoolean(HAS_BANK_INFO, hasBankInfo).commit();
    }

    private final String LAST_DEMAND_ALARM_START_TIME = "LAST_DEMAND_ALARM_START_TIME";

    /**
     * The time is stored as text; empty when no alarm start has been saved.
     */
    public String getLastDemandAlarmStartTime() {
        return preferences.getString(LAST_DEMAND_ALARM_START_TIME, "");
    }

    public boolean setLastDemandAlarmStartTime(String startTime) {
        return preferences.edit().putString(LAST_DEMAND_ALARM_START_TIME, startTime).commit();
    }

    private final String LAST_DEMAND_ALARM_DISTANCE = "LAST_DEMAND_ALARM_DISTANCE";

    public float getLastDemandAlarmDistance() {
        // With no saved distance this returns Float.MAX_VALUE, which is larger than any finite
        // stored distance.
        return preferences.getFloat(LAST_DEMAND_ALARM_DISTANCE, Float.MAX_VALUE);
    }

    public boolean setLastDemandAlarmDistance(float distance) {
        return preferences.edit().putFloat(LAST_DEMAND_ALARM_DISTANCE, distance).commit();
    }

    private static final String LAST_INTERNET_EVENT_MODE = "lastInternetEventMode";

    public int getLastInternetEventMode() {
        // Returns -1 when no mode has been saved.
        return preferences.getInt(LAST_INTERNET_EVENT_MODE, -1);
    }

    public boolean setLastInternetEventMode(int lastInternetEventMode) {
        return preferences.edit().putInt(LAST_INTERNET_EVENT_MODE, lastInternetEventMode).commit();
    }

    private static final String NOTIFICATION_STATUS = "notificationStatus";

    public boolean setNotificationStatus(String notificationStatus) {
        return preferences.edit().putString(NOTIFICATION_STATUS, notificationStatus).commit();
    }

    public String getNotificationStatus() {
        return preferences.getString(NOTIFICATION_STATUS, "");
    }

    private static final String INTERACTIVE_NOTIFICATION_STATUS = "interactiveNotificationStatus";

    public boolean setInteractiveNotificationStatus(String interactiveNotificationStatus) {
        return preferences.edit().putString(INTERACTIVE_NOTIFICATION_STATUS, interactiveNotificationStatus).commit();
    }

    public String getInteractiveNotificationStatus() {
        return preferences.getString(INTERACTIVE_NOTIFICATION_STATUS, "");
    }

    private static final String UNREAD_NOTIF_COUNTER = "unreadNotifCounter";

    /**
     * Public and per instance; it is also the default returned by getUnreadNotifCounter.
     */
    public final String DEFAULT_COUNTER_VALUE = "0";

    /**
     * The count is stored as decimal text, "0" when never set.
     */
    public String getUnreadNotifCounter() {
        return preferences.getString(UNREAD_NOTIF_COUNTER, DEFAULT_COUNTER_VALUE);
    }

    /**
     * Clamped before storing: -3 is saved as "0" and 5 as "5".
     */
    public boolean setUnreadNotifCounter(int unreadNotifCounter) {
        //Ensure that the count is never negative
        unreadNotifCounter = Math.max(0, unreadNotifCounter);
        return preferences.edit().putString(UNREAD_NOTIF_COUNTER, String.valueOf(unreadNotifCounter)).commit();
    }


}

package in.miberel.radagast.utils;

import android.app.Activity;
import android.content.Intent;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.analytics.AnalyticsEvents;
import in.miberel.radagast.event_doms.OffDutyEvent;
import in.miberel.radagast.event_doms.OnDutyEvent;
import in.miberel.radagast.location.LocationHelper;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.mvp.BaseView;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.DutySwitchSingleton;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Login, logout and duty changes of the rider: what is stored for the session and what runs
 * while the rider is logged in or on duty.
 */
public class RiderLifecycleUtils {

    /**
     * Stores the logged-in rider. An empty token (onboarding has none) keeps the stored one, which
     * TokenAuthenticator renews.
     */
    public static void saveRiderInfo(String riderId, String token, String fullName, String city, String clusterName) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance();
        sharedPrefs.setRiderId(riderId);
        if (StringUtils.isValidString(token)) {
            sharedPrefs.setAuthToken(token);
        }
        sharedPrefs.setRiderName(fullName);
        sharedPrefs.setCityName(city);
        sharedPrefs.setClusterName(clusterName);
    }

    /**
     * Logs the rider out and shows LoginActivity.
     *
     * @param isLogoutOnServer true when the rider asked to log out: the server is told first
     *                         (v3 rider logout, with the progress dialog) and the rider is logged
     *                         out here only once it answers with success. False when the server
     *                         has already ended the session (412, refused token): only the app
     *                         logs out.
     */
    public static void logout(final Activity activity, boolean isLogoutOnServer) {
        if (isLogoutOnServer) {
            Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient()
                    .logoutCall(SharedPrefs.getInstance().getRiderId());
            RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, (BaseView) activity, true,
                    new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                        @Override
                        public void onResponse(Call<NetworkApis.ResponseBean> call, Response<NetworkApis.ResponseBean> response) {
                            // A failed answer has already been shown in a snackbar by enqueue
                            if (response.isSuccessful()) {
                                clearRiderSession(activity);
                            }
                        }

                        @Override
                        public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {
                            // enqueue has shown why; the rider stays logged in and can retry
                        }
                    });
        } else {
            clearRiderSession(activity);
        }
    }

    /**
     * Stops duty location updates and the MQTT link, forgets the rider and opens LoginActivity in
     * a new task.
     */
    private static void clearRiderSession(Activity activity) {
        // Sent while the rider's id is still stored, as its attributes read it
        Analytics.triggerLogout(activity);
        new LocationHelper(LocationHelper.STOP_LOC_UPDATES);
        SharedPrefs.getInstance().clearAll();
        // With no rider id stored, MqttService disconnects the MQTT client as it stops
        activity.stopService(new Intent(activity, MqttService.class));

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Puts the rider on or off duty on the server, then stores the state and starts or stops what
     * runs on duty. The duty switch shows its progress bar while the call runs.
     *
     * @param goOnDuty         the duty state asked for
     * @param isFromDutySwitch true when the rider moved the duty switch, which then already shows
     *                         goOnDuty and is moved back if the call fails; false when asked from
     *                         elsewhere (the on-duty prompt), where the switch is moved to
     *                         goOnDuty once the call succeeds
     */
    public static void toggleDutyStatus(final boolean goOnDuty, final boolean isFromDutySwitch) {
        // Moving the switch below runs its listener, which comes back here with the state already
        // stored: nothing is left to do then.
        if (goOnDuty == SharedPrefs.getInstance().getIsRiderOnDuty()) {
            return;
        }
        DutySwitchSingleton.getInstance().hideDutySwitch();
        final String riderId = SharedPrefs.getInstance().getRiderId();
        final NetworkWrapperSingleton networkWrapperSingleton = RadagastApp.getInstance().getNetworkWrapperSingleton();
        final BaseView baseView = (BaseView) RadagastApp.getInstance().getCurrentActivity();

        if (goOnDuty) {
            Call<OnDutyResponseData> call = networkWrapperSingleton.getClient().onDutyCall(riderId);
            networkWrapperSingleton.enqueue(call, baseView, false, new NetworkWrapperSingleton.NetworkCallback<OnDutyResponseData>() {
                @Override
                public void onResponse(Call<OnDutyResponseData> call, Response<OnDutyResponseData> response) {
                    if (response.isSuccessful()) {
                        // The off-duty call sends this session id back
                        SharedPrefs.getInstance().setSessionId(response.body().getSessionId());
                        onDutyStatusChanged(true, isFromDutySwitch);
                    } else {
                        onDutyStatusUnchanged(true, isFromDutySwitch);
                    }
                }

                @Override
                public void onFailure(Call<OnDutyResponseData> call, Throwable t) {
                    onDutyStatusUnchanged(true, isFromDutySwitch);
                }
            });
        } else {
            RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE,
                    NetworkParams.getParamsForOffDutyCall(SharedPrefs.getInstance().getSessionId()).toString());
            Call<NetworkApis.ResponseBean> call = networkWrapperSingleton.getClient().offDutyCall(riderId, body);
            networkWrapperSingleton.enqueue(call, baseView, false, new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                @Override
                public void onResponse(Call<NetworkApis.ResponseBean> call, Response<NetworkApis.ResponseBean> response) {
                    if (response.isSuccessful()) {
                        SharedPrefs.getInstance().setSessionId("");
                        onDutyStatusChanged(false, isFromDutySwitch);
                    } else {
                        onDutyStatusUnchanged(false, isFromDutySwitch);
                    }
                }

                @Override
                public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {
                    onDutyStatusUnchanged(false, isFromDutySwitch);
                }
            });
        }
    }

    /**
     * The server took the change: store it first, as LocationHelper and MqttService read it.
     */
    private static void onDutyStatusChanged(boolean isOnDuty, boolean isFromDutySwitch) {
        SharedPrefs.getInstance().setIsRiderOnDuty(isOnDuty);
        new LocationHelper(isOnDuty ? LocationHelper.START_LOC_UPDATES : LocationHelper.STOP_LOC_UPDATES);
        // Created again, the service runs in the foreground only on duty
        ServiceUtils.restartMqttService();
        Analytics.triggerEvent(isOnDuty ? AnalyticsEvents.ON_DUTY_TOGGLE : AnalyticsEvents.OFF_DUTY_TOGGLE,
                RadagastApp.getInstance());
        showDutySwitch(isOnDuty, !isFromDutySwitch);
        UtilityMethods.sendEventInEventBus(isOnDuty ? new OnDutyEvent() : new OffDutyEvent());
    }

    /**
     * The call failed (enqueue has shown why): the stored state stays.
     */
    private static void onDutyStatusUnchanged(boolean askedOnDuty, boolean isFromDutySwitch) {
        showDutySwitch(!askedOnDuty, isFromDutySwitch);
    }

    /**
     * Brings the switch back in place of its progress bar, set to isChecked if asked to.
     */
    private static void showDutySwitch(boolean isChecked, boolean isToBeSet) {
        DutySwitchSingleton dutySwitchSingleton = DutySwitchSingleton.getInstance();
        if (isToBeSet) {
            dutySwitchSingleton.getDutySwitch().setChecked(isChecked);
        }
        dutySwitchSingleton.showDutySwitch();
    }
}

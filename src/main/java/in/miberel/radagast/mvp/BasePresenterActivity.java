/*
 * Base activity that keeps its presenter inside a support Loader, so the same presenter is found
 * again when the activity is recreated. The presenter is attached to the view in onStart and
 * detached in onStop. setContentView wraps every subclass layout in a shared shell that holds the
 * toolbar, the duty switch, the notification badge and the nav drawer. For a rider on duty, it
 * checks location settings on each resume. When the settings need changing, it posts a sticky
 * notification and shows the system dialog, and reports the outcome to one stored callback from
 * either the result handler or onActivityResult. Subclasses supply a tag, a presenter factory and
 * onPresenterCreatedOrRestored.
 */
package in.miberel.radagast.mvp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.listeners.DutySwitchCheckedChangeListener;
import in.miberel.radagast.location.LocSettingInterface;
import in.miberel.radagast.location.LocationHelper;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mqtt.MqttService;
import in.miberel.radagast.nav_drawer.NavDrawerSingleton;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.notifications.AppNotifData;
import in.miberel.radagast.notifications.NotificationActivity;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.DutySwitchSingleton;
import in.miberel.radagast.utils.ConstantKeys;
import in.miberel.radagast.utils.DutyLocationUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * P is the presenter and V the view type it drives; the default getPresenterView casts this
 * activity to V, so a subclass must implement V or override that method.
 */
public abstract class BasePresenterActivity<P extends BasePresenter<V>, V> extends AppCompatActivity {

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult; it
     * must not collide with other request codes this activity uses.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1100;
    /**
     * Default loader id; loader ids only need to be unique within one activity's LoaderManager,
     * and subclasses may override loaderId().
     */
    private static final int LOADER_ID = 101;
    private static final String TAG = "base-activity";


    /**
     * Presenter of this view.
     */
    private P presenter;

    /**
     * Most recent dialog created by toggleProgressDialog; stays null until the first show.
     */
    @Nullable
    private ProgressDialog progressDialog = null;

    /**
     * Only the callback from the latest monitorLocationSettings call is kept, and both the
     * settings result handler and onActivityResult report to this field, so a newer call redirects
     * the outcome of a check still pending.
     */
    @Nullable
    private LocSettingInterface locSettingCallback = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LoaderManager keeps loaders across configuration changes, so on recreation the existing
        // loader is found here and its presenter is reused instead of being built again.
        Loader<P> loader = getSupportLoaderManager().getLoader(loaderId());
        if (loader == null)
        {
            // The support LoaderManager starts its loaders only after onStart, but onStart and
            // onStop dereference the presenter, so the new loader is started here to set it first.
            initLoader();
            loader = getSupportLoaderManager().getLoader(loaderId());
            loader.startLoading();
        }
        // Unchecked cast that relies on the loader under loaderId() being the PresenterLoader made
        // in initLoader; onPresenterCreatedOrRestored runs here on every onCreate, whether the
        // presenter is new or restored.
        presenter = ((PresenterLoader<P>) loader).getPresenter();
        onPresenterCreatedOrRestored(presenter);

        // Constructed only for the effect of its constructor in RESTART_LOC_UPDATES mode, once per
        // activity creation while the rider is on duty; the instance is not kept.
        if(SharedPrefs.getInstance().getIsRiderOnDuty()){
            new LocationHelper(LocationHelper.RESTART_LOC_UPDATES);
        }
    }

    /**
     * Inflates the shared activity_base shell, sets up its toolbar while it is still detached,
     * then inflates the subclass layout into the activity_content frame. Only after that is the
     * whole tree installed, so every screen gets the same toolbar and drawer.
     */
    public void setContentView(@LayoutRes int layoutResID) {
        View fullView = getLayoutInflater().inflate(R.layout.activity_base, null);
        initToolbar(fullView);
        FrameLayout activityContainer = fullView.findViewById(R.id.activity_content);
        getLayoutInflater().inflate(layoutResID, activityContainer, true);
        super.setContentView(fullView);
    }

    /**
     * Installs the toolbar as the support action bar and replaces the title with the toolbar_main
     * custom view. It then hands that view's switch and progress bar to DutySwitchSingleton, so
     * the singleton always points at the views of whichever activity called this last.
     */
    public void initToolbar(View fullView) {
        Toolbar myToolbar = fullView.findViewById(R.id.toolbar_baseActivity);
        setSupportActionBar(myToolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setCustomView(R.layout.toolbar_main);

            DutySwitchSingleton.getInstance().initializeSwitch(getSupportActionBar().getCustomView().findViewById(R.id.toggle_dutySwitch),
                    getSupportActionBar().getCustomView().findViewById(R.id.progressBar_dutySwitch));
            DutySwitchSingleton.getInstance().getSwitchLoadingIndicator().setVisibility(View.GONE);

            // The menu starts hidden; a screen must call toggleToolbarMenu(true) to show the badge
            // and the duty switch.
            toggleToolbarMenu(false);
        }

        // Runs outside the action bar check, so the drawer is wired even when no action bar is
        // available.
        NavDrawerSingleton.getInstance().initNavDrawer(this, myToolbar, fullView);
    }

    /**
     * Showing the menu fetches a fresh unread count, wires the badge to open NotificationActivity
     * and reattaches the duty listener; hiding it removes that listener.
     */
    public void toggleToolbarMenu(boolean isShow) {
        if(getSupportActionBar() != null){
            View menuContainer = getSupportActionBar().getCustomView().findViewById(R.id.relativeLayout_menuContainer);
            if(isShow){
                menuContainer.setVisibility(View.VISIBLE);
                getUnreadNotifCount();
                RelativeLayout badgelayout = getSupportActionBar().getCustomView().findViewById(R.id.badge_layout);
                badgelayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent activityIntent = new Intent(BasePresenterActivity.this, NotificationActivity.class);
                        startActivity(activityIntent);
                        Analytics.triggerEvent("Notification Icon", BasePresenterActivity.this);
                    }
                });

                // The switch is synced from prefs before the listener is attached, so restoring
                // the stored state cannot reach DutySwitchCheckedChangeListener.
                DutySwitchSingleton.getInstance().getDutySwitch().setChecked(SharedPrefs.getInstance().getIsRiderOnDuty());
                DutySwitchSingleton.getInstance().getDutySwitch().setOnCheckedChangeListener(new DutySwitchCheckedChangeListener());



            } else {
                menuContainer.setVisibility(View.GONE);
                // With the listener removed, the setChecked call in onResume only updates the
                // visuals while the menu is hidden.
                DutySwitchSingleton.getInstance().getDutySwitch().setOnCheckedChangeListener(null);
            }
        }
    }

    /* Function to initialize loader */
    private void initLoader() {
        // Registers the callbacks that build and deliver the presenter; onCreateLoader runs only
        // when no loader exists yet under loaderId(), so getPresenterFactory is consulted only
        // then.
        getSupportLoaderManager().initLoader(loaderId(), null,
                new LoaderManager.LoaderCallbacks<P>() {

                    @Override public final Loader<P> onCreateLoader(int id, Bundle args) {
                        Log.i(TAG, "onCreateLoader");
                        return new PresenterLoader<>(BasePresenterActivity.this,
                                getPresenterFactory(), tag());
                    }

                    // This can run after onCreate has already set the presenter, so
                    // onPresenterCreatedOrRestored may be called more than once for one activity
                    // instance.
                    @Override public final void onLoadFinished(Loader<P> loader, P presenter) {
                        Log.i(TAG, "onLoadFinished");
                        BasePresenterActivity.this.presenter = presenter;
                        BasePresenterActivity.this.onPresenterCreatedOrRestored(presenter);
                    }

                    @Override public final void onLoaderReset(Loader<P> loader) {
                        Log.i(TAG, "onLoaderReset");
                        // Drops the activity's reference once the loader is reset.
                        BasePresenterActivity.this.presenter = null;
                    }

                });
    }

    @Override protected void onResume() {
        super.onResume();
        NavDrawerSingleton.getInstance().syncState();

        // Registers this activity as the app's current one; getUnreadNotifCount reads this value
        // and onDestroy clears it.
        RadagastApp.getInstance().setCurrentActivity(this);

        // Duty state is read again on each resume because it may have changed while another screen
        // was in front.
        DutySwitchSingleton.getInstance().getDutySwitch().setChecked(SharedPrefs.getInstance().getIsRiderOnDuty());

        // Start the Mqtt service
        final Intent serviceIntent = new Intent(RadagastApp.getInstance(), MqttService.class);
        // Called on every resume; if the service is already running, Android delivers another
        // start command to it rather than creating a second instance.
        RadagastApp.getInstance().startService(serviceIntent);

        /* Check the location settings each time a rider on duty visits the activity. */
        if (SharedPrefs.getInstance().getIsRiderOnDuty()) {
            // The callbacks here do nothing; the only effects are monitorLocationSettings' own
            // notification posting and cancelling and the system dialog.
            monitorLocationSettings(DutyLocationUtils.createDutyLocationRequest(), new LocSettingInterface() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {

                }
            });
        }

    }

    @Override protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart-" + tag());
        // Safe to dereference because onCreate sets the presenter before onStart runs.
        presenter.onViewAttached(getPresenterView());
    }

    /**
     * The check is asynchronous and its result arrives later in the ResultCallback. synchronized
     * only serializes concurrent calls up to storing the callback; the result handling runs
     * outside the lock.
     */
    public synchronized void monitorLocationSettings(LocationRequest locationRequest, LocSettingInterface callback) {
        LocationSettingsRequest.Builder locationSettingsRequestVerifier = new LocationSettingsRequest.Builder()
                .setAlwaysShow(true)
                .addLocationRequest(locationRequest);
        GoogleApiClient googleApiClient = RadagastApp.getGoogleApiHelper().getGoogleApiClient();
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequestVerifier.build());

        // Store the callback
        locSettingCallback = callback;

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Only three status codes are handled; any other code falls through with no
                // callback invoked.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location requests here.
                        Log.i("BaseActivity", "APP HAS RELEVANT PERMISSIONS TO ACCESS LOCATIONS");
                        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Removes the location-off notification posted under the same id by the
                        // RESOLUTION_REQUIRED branch.
                        mNotificationManager.cancel(ConstantKeys.NOTIFICATION_ID_LOCATION_DISABLED);
                        if (locSettingCallback != null) {
                            locSettingCallback.onSuccess();
                        }
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Ask to turn on GPS automatically
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            Log.e(TAG, "APP DOES NOT HAVE RELEVANT PERMISSIONS TO ACCESS LOCATIONS. DISPLAYING DIALOG.");

                            // Builds a max-priority notification that cannot be dismissed or
                            // auto-cancelled, and that opens MainActivity in a fresh task
                            // (CLEAR_TASK drops the existing back stack). It remains until a later
                            // SUCCESS result cancels it.
                            final Intent intentForPush = new Intent(BasePresenterActivity.this, MainActivity.class);
                            final AppNotifData appNotificationData = new AppNotifData();

                            intentForPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            appNotificationData.setNotificationTitle("Location Turned OFF");
                            appNotificationData.setNotificationMessage("You will not receive any orders. Please turn Location ON");
                            appNotificationData.setNotificationId(ConstantKeys.NOTIFICATION_ID_LOCATION_DISABLED);
                            appNotificationData.setNotificationIntent(intentForPush);
                            appNotificationData.setIsAutoCancelable(false);
                            appNotificationData.setNotificationPriority(Notification.PRIORITY_MAX);
                            appNotificationData.setIsUserDismissable(false);


                            NotificationUtils.makeBigNotification(appNotificationData);

                            // The user's choice in the system dialog comes back through
                            // onActivityResult with REQUEST_CHECK_SETTINGS. If sending fails, the
                            // notification has already been posted and the failure callback runs.
                            status.startResolutionForResult(BasePresenterActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            if(locSettingCallback!= null){
                                locSettingCallback.onFailure();
                            }
                        }
                        break;

                    // No dialog can fix the settings in this case, and no notification is posted;
                    // only the failure callback runs.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.e("BaseActivity", "APP DOES NOT HAVE RELEVANT PERMISSIONS TO ACCESS LOCATIONS. USER SELECTED NEVER");
                        if(locSettingCallback!= null){
                            locSettingCallback.onFailure();
                        }
                        break;
                }
            }

        });

    }

    /**
     * Throws ClassCastException if context is not a BasePresenterActivity; returns null when no
     * fragment occupies framelayout_fragcontainer.
     */
    public static BasePresenterFragment getFragmentFromCurrentActivity(Context context){
        return (BasePresenterFragment) ((BasePresenterActivity) context)
                .getSupportFragmentManager()
                .findFragmentById(R.id.framelayout_fragcontainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings resolution request is handled; other request codes are left to super.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "RIDER ENABLED LOCATION IN APP");
                        if(locSettingCallback!= null){
                            locSettingCallback.onSuccess();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "RIDER CANCELLED THE ENABLE LOCATION DIALOG IN APP");
                        if(locSettingCallback!= null){
                            locSettingCallback.onFailure();
                        }
                        break;
                    // Result codes other than OK and CANCELED invoke no callback.
                    default:
                        break;
                }
                break;
        }
    }

    @Override protected void onStop() {
        // Detaching before super.onStop mirrors attaching after super.onStart, so the presenter
        // never sees a stopped view.
        presenter.onViewDetached();
        super.onStop();
        Log.i(TAG, "onStop-" + tag());
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        //make currentActivity at app level null if this activity is being destroyed
        final Activity currActivity = RadagastApp.getInstance().getCurrentActivity();
        // The next activity may already have registered itself in its own onResume. For example,
        // when A opens B, B sets itself before A is destroyed, so A clears the value only if it is
        // still the current one.
        if(this.equals(currActivity)) {
            RadagastApp.getInstance().setCurrentActivity(null);
        }
    }

    /**
     * Does nothing while the activity is finishing. Each show creates a new dialog and replaces
     * the stored reference, and hide dismisses only the most recent one.
     */
    public void toggleProgressDialog(boolean isShow) {
        if(!isFinishing()) {
            if (isShow) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("Please Wait");
                progressDialog.setMessage("Loading");
                progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * The action bar title is hidden by setDisplayShowTitleEnabled(false) in initToolbar, so the
     * visible text is the custom view's textView_toolbarTitle.
     */
    public void setToolbarTitle(String title){
        final ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.setTitle(title);
            final View customView = supportActionBar.getCustomView();
            if (customView != null) {
                TextView textViewToolbarTitle = customView.findViewById(R.id.textView_toolbarTitle);
                textViewToolbarTitle.setText(title);
            }
        }
    }

    public void getUnreadNotifCount() {
        final Call<NetworkApis.UnreadNotificationCount> unreadNotifCountCall = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().getUnreadNotifCount();
        // The view passed is the app's current activity, set in onResume, not necessarily this
        // one, and it is cast to BaseView. A null response is ignored, and a non-successful one is
        // routed into onFailure, which only prints the stack trace.
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(unreadNotifCountCall, (BaseView) RadagastApp.getInstance().getCurrentActivity(), false, new NetworkWrapperSingleton.NetworkCallback<NetworkApis.UnreadNotificationCount>() {
            @Override
            public void onResponse(Call<NetworkApis.UnreadNotificationCount> call, Response<NetworkApis.UnreadNotificationCount> response) {
                if(response != null) {
                    if (response.isSuccessful()) {
                        setBadgeCount(response.body().getUnreadCount());
                    } else {
                        onFailure(null, new Throwable("Order Count Api is not working"));
                    }
                }
            }

            @Override
            public void onFailure(Call<NetworkApis.UnreadNotificationCount> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * A count of zero or less hides the badge. For example, 3 shows "3" with padding 8,4,8,4 to
     * keep a single digit wide, while 12 uses 4 on every side; setPadding takes pixels.
     */
    public void setBadgeCount(int count) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            View customView = actionBar.getCustomView();
            if(customView != null) {
                TextView badgeCount = getSupportActionBar().getCustomView().findViewById(R.id.badge_notification);
                if(count > 0) {
                    if(count > 0 && count < 10) {
                        badgeCount.setPadding(8, 4, 8, 4);
                    } else {
                        badgeCount.setPadding(4, 4, 4, 4);
                    }
                    badgeCount.setVisibility(View.VISIBLE);
                    badgeCount.setText(String.valueOf(count));
                } else {
                    badgeCount.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Used in lifecycle log lines and passed to PresenterLoader when a new loader is created.
     */
    @NonNull protected abstract String tag();

    @NonNull protected abstract PresenterFactory<P> getPresenterFactory();

    /**
     * The cast to V is unchecked, so a mismatch only shows up where the presenter uses the view.
     */
    @NonNull protected V getPresenterView() {
        //noinspection unchecked
        return (V) this;
    }

    protected int loaderId() {
        return LOADER_ID;
    }

    /**
     * Called from every onCreate and again from onLoadFinished, so implementations must tolerate
     * repeated calls with the same presenter.
     */
    protected abstract void onPresenterCreatedOrRestored(@NonNull P presenter);
}

/*
 * Shows and hides a no-connection banner that lives inside the current activity's own layout
 * rather than a real Snackbar. show runs init on the UI thread of whichever activity the app
 * reports as current. init finds the banner views, sets their text, colours and a settings-opening
 * action, and caches the banner; dismiss and isShown then work on that cached view. Nothing
 * happens when the app reports no current activity.
 */
package in.miberel.radagast.singletons;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;

/**
 * Singleton class to unique instance of No Connection Snackbar
 * call getInstance() to get an instance of No Connection Snackbar
 */

public class SnackbarSingleton {

    private static SnackbarSingleton instance;
    private static final String TAG = "SnackbarSingleton";
    /**
     * Banner from the last init that received an activity; dismiss hides this view even if another
     * activity has since become current.
     */
    private View noConnectionSnackbarView;

    private SnackbarSingleton() {
    }

    public static SnackbarSingleton getInstance() {
        if (instance == null) {
            instance = new SnackbarSingleton();
        }
        return instance;
    }

    /**
     * The activity's layout must contain the linearlayout_snackbarreplica view with both text
     * views inside it, or the lookups fail. With a null activity nothing is rebuilt, and the
     * previously cached view, possibly null, is returned.
     */
    private View init(final BasePresenterActivity baseActivity) {
        if (baseActivity != null) {
            String errorMessage = RadagastApp.getInstance().getResources().getString(R.string.internet_problem);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The settings screen opens in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From Lollipop on, the action opens the system data usage screen directly by
                    // component name; older versions open the general settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                    } else {
                        intent.setAction(android.provider.Settings.ACTION_SETTINGS);
                    }
                    baseActivity.startActivity(intent);
                }
            };
            View snackbarReplicaLayout = baseActivity.findViewById(R.id.linearlayout_snackbarreplica);
            TextView txtSnackbarMessage = snackbarReplicaLayout.findViewById(R.id.txt_message_snackbar_replica);
            TextView txtSnackbarAction = snackbarReplicaLayout.findViewById(R.id.txt_action_snackbar_replica);
            snackbarReplicaLayout.setBackgroundColor(UiUtils.getColor(R.color.black));
            txtSnackbarMessage.setText(errorMessage);
            txtSnackbarMessage.setTextColor(UiUtils.getColor(R.color.grey));
            txtSnackbarAction.setText(StringUtils.getTextFromStringResource(R.string.enable));
            txtSnackbarAction.setTextColor(UiUtils.getColor(R.color.light_teal));
            txtSnackbarAction.setOnClickListener(listener);
            noConnectionSnackbarView = snackbarReplicaLayout;
        }
        return noConnectionSnackbarView;
    }

    public void show() {
        final RadagastApp applicationContext = RadagastApp.getInstance();
        if (applicationContext.getCurrentActivity() != null) {
            applicationContext.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The banner is rebuilt on every show so that it belongs to the activity
                    // current at that moment, which is read again inside run.
                    init(applicationContext.getCurrentActivity());
                    if (noConnectionSnackbarView != null) {
                        Log.i(TAG, "NoConnectionSnackbar SHOWN");
                        noConnectionSnackbarView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public void dismiss() {
        final RadagastApp applicationContext = RadagastApp.getInstance();
        if (applicationContext.getCurrentActivity() != null) {
            applicationContext.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (noConnectionSnackbarView != null) {
                        Log.i(TAG, "NoConnectionSnackbar DISMISSED");
                        noConnectionSnackbarView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public boolean isShown() {
        // View.isShown is true only when the banner and every one of its ancestors are VISIBLE.
        return noConnectionSnackbarView != null && noConnectionSnackbarView.isShown();
    }
}

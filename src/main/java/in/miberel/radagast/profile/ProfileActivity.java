/*
 * Shows the rider's profile screen: it reads the stored rider name and number from SharedPrefs
 * into two text views, offers a logout action, and makes the toolbar navigation button close the
 * activity. The MVP base class obtains a presenter through getPresenterFactory, but this activity
 * does nothing with it once it is created or restored. AppStartTrace timing hooks run at the start
 * of onCreate, onStart and onResume, each before the matching super call.
 */
package in.miberel.radagast.profile;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.miberel.radagast.R;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.nav_drawer.NavDrawerSingleton;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.RiderLifecycleUtils;

public class ProfileActivity extends BasePresenterActivity<ProfileContract.Presenter, ProfileContract.View>
        implements ProfileContract.View {

    private static final String TAG = "ProfileActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*  Trace creation time  */
        AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.profile.ProfileActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toggleToolbarMenu(true);
        NavDrawerSingleton.getInstance().setDrawerState(false, true);
        // Replaces the toolbar navigation click so the button finishes this activity, returning to
        // whatever activity sits below it in the task.
        NavDrawerSingleton.getInstance().getDrawerToggle().setToolbarNavigationClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        TextView tvLogout = findViewById(R.id.tv_logout);
        TextView tvRiderName = findViewById(R.id.tv_riderName);
        TextView tvRiderNumber = findViewById(R.id.tv_riderNumber);

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is handled by RiderLifecycleUtils, with this activity passed as the
                // context.
                RiderLifecycleUtils.logout(ProfileActivity.this, true);
            }
        });

        // The labels are filled only in onCreate, so a name or number changed in SharedPrefs while
        // this activity is alive shows only after it is recreated.
        tvRiderName.setText(SharedPrefs.getInstance().getRiderName());
        tvRiderNumber.setText(SharedPrefs.getInstance().getRiderNumber());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The title is set again on every resume, after super.onPostResume has run.
        setToolbarTitle("My Profile");
    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @NonNull
    @Override
    protected PresenterFactory<ProfileContract.Presenter> getPresenterFactory() {
        // The tag is handed to the factory, which builds a plain ProfilePresenter.
        return new ProfilePresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull ProfileContract.Presenter presenter) {
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {

    }

    @Override
    protected void onResume() {
        /*  Trace resume time  */
        AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.profile.ProfileActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        /*  Trace start time */
        AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.profile.ProfileActivity");
        super.onStart();
    }
}

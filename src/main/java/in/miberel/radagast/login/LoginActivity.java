/*
 * Login screen that shows a welcome fragment in a container and links to a login presenter through
 * the base presenter activity. On create it records app start timing and turns the shared
 * navigation drawer off through setDrawerState(false, false). It also makes the toolbar navigation
 * button act as back while hiding the keyboard. The presenter comes from LoginPresenterFactory,
 * built with the activity tag. The presenter callback and showSnackbar do nothing here.
 */
package in.miberel.radagast.login;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.miberel.radagast.R;
import in.miberel.radagast.login.welcome.WelcomeFrag;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.nav_drawer.NavDrawerSingleton;
import in.miberel.radagast.utils.UiUtils;

public class LoginActivity extends BasePresenterActivity<LoginContract.Presenter, LoginContract.View>
        implements LoginContract.View {

    /*********************************Constants Start********************************************/
    private static final String TAG = "LoginActivity";
    /*********************************Constants End**********************************************/

    /************************************Variables Start***************************************/
private FrameLayout fragContainer;
    /************************************Variables End*****************************************/



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the moment onCreate begins for the app start trace, before super runs.
        AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.login.LoginActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /** setting toolbar state **/
        NavDrawerSingleton.getInstance().setDrawerState(false, false);
        // Pressing the toolbar navigation button goes back first, then hides the soft keyboard for
        // this activity.
        NavDrawerSingleton.getInstance().getDrawerToggle().setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                UiUtils.hideKeyboard(LoginActivity.this);
            }
        });
        // The container must be found before addWelcomeFrag, which uses its id.
        fragContainer = findViewById(R.id.framelayout_fragcontainer);
        addWelcomeFrag();


    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @NonNull
    @Override
    protected PresenterFactory<LoginContract.Presenter> getPresenterFactory() {
        // Passes the activity tag as the factory's title.
        return new LoginPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull LoginContract.Presenter presenter) {

    }


    /**
     * Method to show {@link WelcomeFrag} on opening the Login Activity
     */
    private void addWelcomeFrag() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment attachedFrag = fragmentManager.findFragmentById(
                fragContainer.getId());
        // Adds the welcome fragment only when the container is empty, so a fragment restored after
        // a configuration change is kept rather than replaced with a new one.
        if (attachedFrag == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(fragContainer.getId(),
                    WelcomeFrag .newInstance()).commit();

        }
    }

    @Override
    public void showSnackbar(@NonNull String message, int duration, @ColorRes int textColorResId) {

    }


    @Override
    protected void onResume() {
        // Resume time is recorded before super, as create time is in onCreate.
        AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.login.LoginActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Start time is recorded before super, as in onCreate.
        AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.login.LoginActivity");
        super.onStart();
    }

}

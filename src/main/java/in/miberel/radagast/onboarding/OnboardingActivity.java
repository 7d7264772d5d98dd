/*
 * Hosts the onboarding flow. It turns off the navigation drawer, places the personal-info fragment
 * into a frame container on first creation, and records app-start timing marks for Firebase
 * Performance. The MVP base class gets its presenter through the factory returned here, and the
 * screen's work is done by the fragment and its own presenter.
 */
package in.miberel.radagast.onboarding;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.miberel.radagast.R;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.nav_drawer.NavDrawerSingleton;
import in.miberel.radagast.onboarding.personal_info.PersonalInfoFragment;

/**
 * Container Activity for onboarding fragments.
 */

public class OnboardingActivity extends BasePresenterActivity<OnboardingContract.Presenter,
		OnboardingContract.View> implements OnboardingContract.View {

	private FrameLayout fragContainer;
	private static final String TAG = "OnboardingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The timing mark is recorded before super and before any other work, so the start trace
		// is stamped at the earliest point of each lifecycle callback.
		AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.onboarding.OnboardingActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboarding);

		// Turns off the shared navigation drawer state while onboarding is shown.
		NavDrawerSingleton.getInstance().setDrawerState(false, false);

		fragContainer = findViewById(R.id.framelayout_fragcontainer);

		// Add a new fragment if there's no existing one.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// After a configuration change the fragment manager restores the earlier fragment into
		// this container. A new one is added only when none is attached, so a restored fragment
		// and the data entered in it are not replaced by a fresh copy.
		Fragment attachedFrag = fragmentManager.
				findFragmentById(fragContainer.getId());

		if (attachedFrag == null) {
			// add the personal info fragment initially
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(fragContainer.getId(), PersonalInfoFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onPresenterCreatedOrRestored(@NonNull OnboardingContract.Presenter presenter) {

	}

	@Override
	public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {

	}

	@NonNull
	@Override
	protected String tag() {
		return TAG;
	}

	@NonNull
	@Override
	protected PresenterFactory<OnboardingContract.Presenter> getPresenterFactory() {
		// The tag is handed to the factory, and each create call on it builds a new
		// OnboardingPresenter.
		return new OnboardingPresenterFactory(tag());
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.onboarding.OnboardingActivity");
		super.onResume();

	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.onboarding.OnboardingActivity");
		super.onStart();
	}
}

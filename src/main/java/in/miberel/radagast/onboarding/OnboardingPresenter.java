/*
 * Holds the onboarding view it is given on attach; its detach and destroy hooks take no action.
 */
package in.miberel.radagast.onboarding;

/**
 * Basic Presenter class for Onboarding Activity
 */

public class OnboardingPresenter implements OnboardingContract.Presenter {

	private OnboardingContract.View view;

	@Override
	public void onViewAttached(OnboardingContract.View view) {
		this.view = view;
	}

	@Override
	public void onViewDetached() {

	}

	@Override
	public void onDestroyed() {

	}

}

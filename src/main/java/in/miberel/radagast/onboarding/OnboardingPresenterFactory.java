/*
 * Creates OnboardingPresenter instances for the onboarding activity; each create call returns a
 * new presenter with no view attached yet.
 */
package in.miberel.radagast.onboarding;

import in.miberel.radagast.mvp.PresenterFactory;

/**
 * Basic PresenterFactory class for Onboarding Activity
 */

class OnboardingPresenterFactory implements PresenterFactory<OnboardingContract.Presenter> {

	private final String title;


	public OnboardingPresenterFactory(String title) {
		this.title = title;
	}

	@Override
	public OnboardingPresenter create() {
		return new OnboardingPresenter();
	}
}

package in.miberel.radagast.onboarding;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

/**
 * Basic MVP contract class for Onboarding Activity
 */

public class OnboardingContract {

	/**
	 * Adds nothing to BaseView; the activity is only a container for the fragments.
	 */
	public interface View extends BaseView<Presenter> {

	}

	/**
	 * Adds nothing to BasePresenter.
	 */
	public interface Presenter extends BasePresenter<View> {

	}
}

/*
 * Creates PersonalInfoPresenter instances for the fragment's MVP base class. Each create call
 * returns a new presenter with no view attached and an empty city list.
 */
package in.miberel.radagast.onboarding.personal_info;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

/**
 * Basic PresenterFactory class for Personal Info screen
 */

public class PersonalInfoPresenterFactory implements PresenterFactory<PersonalInfoContract.Presenter> {

	private String title;

	public PersonalInfoPresenterFactory(@NonNull String title) {
		this.title = title;
	}

	@NonNull
	@Override
	public PersonalInfoPresenter create() {
		return new PersonalInfoPresenter();
	}
}

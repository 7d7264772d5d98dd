/*
 * Builds a new ProfilePresenter on every create call and keeps the constructor's title string in a
 * final field.
 */
package in.miberel.radagast.profile;

import in.miberel.radagast.mvp.PresenterFactory;

class ProfilePresenterFactory implements PresenterFactory<ProfileContract.Presenter> {

    private final String title;

    public ProfilePresenterFactory(String title) {
        this.title = title;
    }

    @Override
    public ProfilePresenter create() {
        return new ProfilePresenter();
    }
}

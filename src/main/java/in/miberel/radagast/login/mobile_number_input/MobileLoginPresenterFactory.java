/*
 * Supplies the mobile-login presenter through the fragment's getPresenterFactory; each create call
 * returns a new presenter, and the constructor's title is only stored.
 */
package in.miberel.radagast.login.mobile_number_input;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class MobileLoginPresenterFactory implements PresenterFactory<MobileLoginContract.Presenter> {

    private String title;

    public MobileLoginPresenterFactory(@NonNull String title) {
        this.title = title;
    }

    @Override
    public MobileLoginPresenter create() {
        return new MobileLoginPresenter();
    }
}

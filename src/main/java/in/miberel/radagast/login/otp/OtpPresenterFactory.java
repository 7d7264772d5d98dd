/*
 * Supplies a new OtpPresenter on each create call; the title given to the constructor is only
 * stored in a field.
 */
package in.miberel.radagast.login.otp;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class OtpPresenterFactory implements PresenterFactory<OtpContract.Presenter> {


    private String title;

    public OtpPresenterFactory(@NonNull String title) {
        this.title = title;
    }

    @Override
    public OtpPresenter create() {
        return new OtpPresenter();
    }
}

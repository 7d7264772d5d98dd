/*
 * Creates a new EarningsPresenter each time create is called, for the base fragment that asks for
 * a presenter factory.
 */
package in.miberel.radagast.earnings;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.PresenterFactory;

public class EarningsPresenterFactory implements PresenterFactory<EarningsContract.Presenter> {

    private String title;

    public EarningsPresenterFactory(@NonNull String title) {
        this.title = title;
    }

    @Override
    public EarningsPresenter create() {
        return new EarningsPresenter();
    }
}

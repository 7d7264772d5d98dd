/*
 * Builds a new LoginPresenter on each create call for the base presenter activity.
 */
package in.miberel.radagast.login;

import in.miberel.radagast.mvp.PresenterFactory;

public class LoginPresenterFactory implements PresenterFactory<LoginContract.Presenter> {
    private final String title;

    public LoginPresenterFactory(String title) {
        this.title = title;
    }

    @Override
    public LoginPresenter create() {
        return new LoginPresenter();
    }
}

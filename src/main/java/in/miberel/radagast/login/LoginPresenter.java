/*
 * Login presenter that only keeps a reference to the attached view and clears it on detach, so the
 * presenter does not hold a detached view.
 */
package in.miberel.radagast.login;

public class LoginPresenter implements LoginContract.Presenter{

    /************************************Variables Start***************************************/
    private LoginContract.View loginView;
    /************************************Variables End*****************************************/

    @Override
    public void onViewAttached(LoginContract.View view) {
        this.loginView = view;
    }

    @Override
    public void onViewDetached() {
        this.loginView = null;
    }

    @Override
    public void onDestroyed() {

    }
}

/*
 * Pairs the login view and presenter interfaces, both empty beyond their base MVP types.
 */
package in.miberel.radagast.login;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

public class LoginContract {
    public interface View extends BaseView<Presenter> {


    }

    public interface Presenter extends BasePresenter<View> {

    }
}

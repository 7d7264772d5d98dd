/*
 * Pairs a welcome view that can open the mobile-number login screen with a presenter that declares
 * no methods of its own.
 */
package in.miberel.radagast.login.welcome;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

public class WelcomeContract
{
    public interface View extends BaseView<WelcomeContract.Presenter>
    {
        void openMobileLoginFrag();
    }

    public interface Presenter extends BasePresenter<View>
    {

    }
}

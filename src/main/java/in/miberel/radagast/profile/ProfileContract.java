/*
 * Pairs the profile Presenter and View interfaces, which add nothing to the shared MVP base types.
 */
package in.miberel.radagast.profile;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

public class ProfileContract {

    public interface Presenter extends BasePresenter<View> {
    }

    public interface View extends BaseView<Presenter> {

    }
}

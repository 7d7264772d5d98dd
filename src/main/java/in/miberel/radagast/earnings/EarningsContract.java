/*
 * Pairs the earnings view with its presenter: the presenter loads earnings for a date and page,
 * and the view receives each parsed response.
 */
package in.miberel.radagast.earnings;

import android.support.annotation.Nullable;

import in.miberel.radagast.earnings.doms.EarningsResponseData;
import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

/**
 * <p>
 * Contract interface for pairing Earnings to their presenter.
 */
public interface EarningsContract {

    interface View extends BaseView<Presenter> {

        void updateView(EarningsResponseData earningsResponseData);
    }

    interface Presenter extends BasePresenter<View>{

        /**
         * A null date keeps the previous date, and isReset starts again from page 1.
         */
        void fetchEarnings(@Nullable String date, boolean isReset);
    }
}

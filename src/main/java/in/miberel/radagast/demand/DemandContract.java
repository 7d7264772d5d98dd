/*
 * Defines the demand screen's MVP pair: the presenter builds the display list, and the view can
 * toggle its empty-state layout.
 */
package in.miberel.radagast.demand;

import in.miberel.radagast.demand.doms.DemandData;
import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

import java.util.ArrayList;

public interface DemandContract {
    interface View extends BaseView<Presenter> {
        void toggleNoDataView(boolean isShow);
    }

    interface Presenter extends BasePresenter<View> {
        ArrayList<DemandData> generateDemandDataList();
    }
}

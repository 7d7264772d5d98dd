/*
 * Pairs the map screen's view and presenter; the presenter adds one method,
 * triggerDummyDemandEvent.
 */
package in.miberel.radagast.map;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

public interface MapContract {
    interface View extends BaseView<MapContract.Presenter>{

    }

    interface Presenter extends BasePresenter<View>{
        void triggerDummyDemandEvent();
    }
}

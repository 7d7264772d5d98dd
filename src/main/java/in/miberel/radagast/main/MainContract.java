/*
 * Pairs the main screen's view and presenter interfaces: the presenter fetches orders, demand
 * slots and profiles, and the view reacts by opening login, setting today's slot alarms or
 * switching to the order list.
 */
package in.miberel.radagast.main;

import in.miberel.radagast.demand.doms.DemandResponse;
import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

import java.util.List;

public class MainContract {
    public interface View extends BaseView<MainContract.Presenter>{
        void startLoginActivity();

        void setSlotAlarms(List<DemandResponse> todaySlotList);

        void switchToOrderFrag();
    }
    public interface Presenter extends BasePresenter<View>{
        void fetchOrders(MainActivity.OrderFetchListener orderFetchListener);

        void fetchDemand(MainActivity.DemandFetchListener demandFetchListener);

        void fetchAppProfile();

        void fetchRiderProfile();
    }
}

/*
 * Defines how the order-list screen and its presenter talk to each other. The view shows messages,
 * a refresh indicator and each new list of orders. The presenter fetches orders and handles the
 * rider's actions, timeouts and staging saves.
 */
package in.miberel.radagast.orders;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;
import in.miberel.radagast.orders.doms.OrderData;

import java.util.ArrayList;

public interface OrderListContract {

    interface View extends BaseView<Presenter> {

        void showToast(String message);

        void toggleRefreshing(boolean active);

        void onOrderListUpdated(ArrayList<OrderData> orderList);
    }

    interface Presenter extends BasePresenter<View> {

        void fetchOrders();

        /**
         * Accept calls pass null data with ACCEPTED_BY_RIDER. Decline results pass {eventId, remarks}
         * with REJECTED_ORDER. The holder may be null.
         */
        void handleAcceptButtonClick(String[] dataValue,
                                                     int status,
                                                     OrderAdapter adapter,
                                                     OrderData orderData,
                                                     OrderAdapter.OrderViewHolder holder,
                                                     OrderListFragment orderListFragment);

        void cancelAcceptCall();

        /**
         * Takes an order already marked timed out in the local database, as the adapter's
         * countdown does.
         */
        void uploadOrderTimeoutStatus(OrderData orderData);

        void saveAsStagingOrder(OrderData orderData);

    }
}

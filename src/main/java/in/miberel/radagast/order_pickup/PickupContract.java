package in.miberel.radagast.order_pickup;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;
import in.miberel.radagast.orders.doms.OrderData;

import retrofit2.Response;

/**
 * Contract between the pickup screen and its presenter.
 */
public interface PickupContract {
    interface Presenter extends BasePresenter<View> {
        /**
         * orderStatus is sent as the status field and handed back to onCollectionResponse or
         * onCollectionFailure, so the view can tell which action finished.
         */
        void uploadOrderCollectedData(String[] dropReasonData, int orderStatus, int
                collectionType, OrderData orderData);

        void callCustomerCare(String orderId);

        void callCustomerWithMasking(String orderId);

    }

    interface View extends BaseView<Presenter> {
        void onCollectionResponse(int orderStatus, Response<CollectedResponseData>
                response);

        void onCollectionFailure(int orderStatus);

        void showToast(String text);
    }
}

/*
 * MVP contract for the drop screen: the presenter uploads delivery data and requests support or
 * customer calls, and it reports outcomes back through the view as success or failure callbacks
 * and toast messages.
 */
package in.miberel.radagast.order_drop;

import android.support.annotation.Nullable;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

import org.json.JSONObject;

import retrofit2.Response;

public interface DropContract {
    interface View extends BaseView<Presenter> {

        /**
         * orderStatus is passed back unchanged from the value given to uploadOrderDelivery.
         */
        void onDeliverySuccess(DeliveryResponseData response, int orderStatus);

        /**
         * The response is null when the request failed without any HTTP reply, and non-null for a
         * non-2xx reply.
         */
        void onDeliveryFail(int orderStatus, @Nullable Response<DeliveryResponseData> response);

        void showToast(String message);
    }

    interface Presenter extends BasePresenter<View> {

        void uploadOrderDelivery(JSONObject jsonObject, int orderStatus, int deliveryType, String orderId);
        void callCustomerCare(String orderNumber);
        void callCustomerWithMasking(String orderId);
    }
}

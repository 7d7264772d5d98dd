/*
 * Presenter for the drop screen that builds JSON request bodies, enqueues them through the app's
 * network wrapper under the rider id from shared preferences, and turns replies into view
 * callbacks. Each callback checks the nullable view field first, so replies that arrive after
 * onViewDetached are dropped. Delivery uploads report success or failure to the view with the
 * caller's order status. The two call requests only surface toast messages.
 */
package in.miberel.radagast.order_drop;

import android.support.annotation.Nullable;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.NetworkUtils;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DropPresenter implements DropContract.Presenter {
    /**
     * Set by onViewAttached and cleared by onViewDetached. Every asynchronous callback re-reads it
     * rather than capturing it.
     */
    @Nullable
    private DropContract.View view;

    @Override
    public void onViewAttached(DropContract.View view) {
        this.view = view;
    }

    /**
     * Posts the given JSON to the delivery upload endpoint for orderId. A 2xx reply goes to
     * onDeliverySuccess with the parsed body. A non-2xx reply or a transport failure goes to
     * onDeliveryFail. deliveryType is accepted but not used in the request.
     */
    @Override
    public void uploadOrderDelivery(JSONObject jsonObject, final int orderStatus,
                                    final int deliveryType, final String orderId) {
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, jsonObject.toString());
        final Call<DeliveryResponseData> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient()
                .uploadOrderDeliveryCall(SharedPrefs.getInstance().getRiderId(),
                        orderId, body);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, this.view,
                false, new NetworkWrapperSingleton.NetworkCallback<DeliveryResponseData>() {
                    @Override
                    public void onResponse(Call<DeliveryResponseData> call,
                                           Response<DeliveryResponseData> response) {
                        // Both branches require an attached view. With no view, the reply is
                        // ignored whatever its status.
                        if (DropPresenter.this.view != null && response.isSuccessful()) {
                            DeliveryResponseData deliveryResponseData = response.body();
                            DropPresenter.this.view.onDeliverySuccess(deliveryResponseData,
                                    orderStatus);
                        } else if (DropPresenter.this.view != null && !response.isSuccessful()) {
                            DropPresenter.this.view.onDeliveryFail(orderStatus, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<DeliveryResponseData> call, Throwable t) {
                        if (DropPresenter.this.view != null) {
                            // A transport failure carries no Response, so null is passed, as the
                            // contract allows.
                            DropPresenter.this.view.onDeliveryFail(orderStatus, null);
                        }
                    }

                });
    }

    @Override
    public void onViewDetached() {
        // Callbacks that are still in flight check this field, so nulling it is enough to stop
        // them from touching a detached view.
        this.view = null;
    }

    @Override
    public void onDestroyed() {

    }

    /**
     * Sends {"order_id": orderNumber} to the customer-care endpoint. Only two server messages,
     * matched case-insensitively, produce a toast. Any other successful message, and any non-2xx
     * reply, shows nothing.
     */
    @Override
    public void callCustomerCare(String orderNumber) {
        HashMap<String, String> param = new HashMap<>();
        param.put("order_id",orderNumber);
        JSONObject jsonObject = new JSONObject(param);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, jsonObject.toString());
        final Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient().customerCareCall(SharedPrefs.getInstance().getRiderId(),body);

        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, this.view,
                true, new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                    @Override
                    public void onResponse(Call<NetworkApis.ResponseBean> call,
                                           Response<NetworkApis.ResponseBean> response) {
                        // The message null check comes before the equalsIgnoreCase calls below, so
                        // a body without a message is skipped instead of throwing.
                        if (DropPresenter.this.view != null && response.isSuccessful()
                                && response.body().getMessage() != null) {
                            if (response.body().getMessage().equalsIgnoreCase("Call Support Init Success")) {
                                DropPresenter.this.view.showToast("You will get a call shortly");
                            } else if(response.body().getMessage().equalsIgnoreCase("Call Support not configured")){
                                DropPresenter.this.view.showToast("Call Support not configured");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<NetworkApis.ResponseBean> call,
                                          Throwable t) {
                        if (DropPresenter.this.view != null) {
                            // Only transport failures reach this toast; HTTP error codes arrive in
                            // onResponse instead.
                            DropPresenter.this.view.showToast("Error. Please Try Again");
                        }

                    }
                });

    }

    /**
     * Builds the masked-call body with NetworkParams for orderId and posts it. Only the exact
     * message "Call Init Success" (any case) shows the confirmation toast. Other successful
     * replies and non-2xx replies are silent.
     */
    @Override
    public void callCustomerWithMasking(String orderId) {
        JSONObject jsonObject=NetworkParams.getParamsForCustomerCareCallMasking(orderId);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, jsonObject.toString());
        final Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient().customerCareCallMasking(SharedPrefs.getInstance().getRiderId(),body);

        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, this.view,
                true, new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                    @Override
                    public void onResponse(Call<NetworkApis.ResponseBean> call,
                                           Response<NetworkApis.ResponseBean> response) {
                        if (DropPresenter.this.view != null && response.isSuccessful()) {
                            if (response.body().getMessage()!=null&&response.body().getMessage().equalsIgnoreCase("Call Init Success")) {
                                DropPresenter.this.view.showToast("You will get a call shortly");
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<NetworkApis.ResponseBean> call,
                                          Throwable t) {
                        if (DropPresenter.this.view != null) {
                            // Shown only when the request fails without an HTTP reply.
                            DropPresenter.this.view.showToast("Call could not be initiated");
                        }

                    }
                });


    }
}

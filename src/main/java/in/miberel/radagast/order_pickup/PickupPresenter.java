/*
 * Sends the pickup screen's network requests: the order-collected status upload, a customer-care
 * call request and a masked customer call. Each builds a JSON body, gets a Call from the shared
 * network wrapper's client keyed by the rider id from SharedPrefs, and enqueues it with the
 * current view. The view field is the only state: onViewAttached sets it, onViewDetached clears
 * it, and every callback checks it so that responses arriving after detach are dropped.
 */
package in.miberel.radagast.order_pickup;

import android.location.Location;
import android.support.annotation.Nullable;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.LocationUtils;
import in.miberel.radagast.utils.NetworkUtils;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PickupPresenter implements PickupContract.Presenter {

    /**
     * Null before attach and after detach; every callback must check it before use.
     */
    @Nullable
    private PickupContract.View view;

    @Override
    public void onViewAttached(PickupContract.View view) {
        this.view = view;
    }

    @Override
    public void uploadOrderCollectedData(String[] dropReasonData, final int orderStatus, int
            collectionType, OrderData orderDisplayData) {
        // The barcode is sent as an empty string on every upload.
        String barcodeValue = "";
        String eventRemark = "";
        String eventTypeId = "";
        // Only COLLECTED_FAILURE reads dropReasonData: element 0 is the event type id and element
        // 1 the remark, so the array needs two entries. Other collection types send empty strings.
        if (collectionType == PickupFragment.COLLECTED_FAILURE) {
            // For example, {"7", "Customer absent"} sends event_type_id "7" and event_remarks
            // "Customer absent".
            eventTypeId = dropReasonData[0];
            eventRemark = dropReasonData[1];
        }

        String timestamp = DateTimeUtils.currDateTimeInString();
        // When no last location is known, latitude, longitude and accuracy are each sent as the
        // string "0.0".
        Location currentLocation = LocationUtils.getLastLocation();
        HashMap<String, String> param = new HashMap<>();
        // Every value is put as a string, so a status of 3 goes out as the JSON string "3", not a
        // number.
        param.put("status", String.valueOf(orderStatus));
        param.put("timeStamp", timestamp);
        param.put("pickup_lat", currentLocation != null ? Double.toString
                (currentLocation.getLatitude()) : "0.0");
        param.put("pickup_lng", currentLocation != null ? Double.toString
                (currentLocation.getLongitude()) : "0.0");
        param.put("location_accuracy", currentLocation != null ? Double.toString
                (currentLocation
                        .getAccuracy()) : "0.0");
        param.put("event_type_id", eventTypeId);
        param.put("event_remarks", eventRemark);
        param.put("barcode", barcodeValue);

        JSONObject params = new JSONObject(param);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());

        final Call<CollectedResponseData> call = RadagastApp.getInstance().getNetworkWrapperSingleton()
                .getClient()
                .uploadOrderCollected(SharedPrefs.getInstance().getRiderId(), orderDisplayData
                        .getOrderId(), body);

        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, false,
                new NetworkWrapperSingleton
                        .NetworkCallback
                        <CollectedResponseData>() {
                    @Override
                    public void onResponse(Call<CollectedResponseData> call, Response<CollectedResponseData>
                            response) {
                        if (view != null) {
                            // orderStatus is captured as final and handed back unchanged, so the
                            // view can match the result to the request that caused it.
                            view.onCollectionResponse(orderStatus, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<CollectedResponseData> call, Throwable t) {
                        if (view != null) {
                            // Only transport failures arrive here; an HTTP error response still
                            // goes to onCollectionResponse.
                            view.onCollectionFailure(orderStatus);
                        }
                    }
                });
    }

    @Override
    public void callCustomerCare(String orderId) {
        HashMap<String, String> param = new HashMap<>();
        param.put("order_id", orderId);
        JSONObject params = new JSONObject(param);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());

        final Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient()
                .customerCareCall(SharedPrefs.getInstance().getRiderId(), body);

        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, true,
                new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                    @Override
                    public void onResponse(Call<NetworkApis.ResponseBean> call, Response<NetworkApis.ResponseBean> response) {
                        // A null message or an unsuccessful response shows nothing, and the
                        // message is compared ignoring case.
                        if (view != null && response.isSuccessful() && response.body().getMessage() != null) {
                            if (response.body().getMessage().equalsIgnoreCase
                                    ("Call Support Init Success")) {
                                view.showToast("You will get a call shortly");
                            } else if (response.body().getMessage().equalsIgnoreCase
                                    ("Call Support not configured")) {
                                // Any message other than these two strings gives no toast.
                                view.showToast("Call Support not configured");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {
                        if (view != null) {
                            view.showToast("Error. Please Try Again");
                        }
                    }
                });
    }

    @Override
    public void callCustomerWithMasking(String orderId) {
        // The body comes from NetworkParams rather than being built inline as in callCustomerCare.
        JSONObject params = NetworkParams.getParamsForCustomerCareCallMasking(orderId);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());
        final Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton().getClient()
                .customerCareCallMasking(SharedPrefs.getInstance().getRiderId(), body);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, true,
                new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                    @Override
                    public void onResponse(Call<NetworkApis.ResponseBean> call, Response<NetworkApis.ResponseBean> response) {
                        // Only the exact message "Call Init Success", ignoring case, gives a
                        // toast; it differs from the care call's "Call Support Init Success".
                        if (view != null && response.isSuccessful() && response.body()
                                .getMessage() != null
                                && response.body()
                                .getMessage()
                                .equalsIgnoreCase("Call Init Success")) {
                            view.showToast("You will get a call shortly");
                        }
                    }

                    @Override
                    public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {
                        if (view != null) {
                            view.showToast("Call could not be initiated");
                        }

                    }
                });

    }

    @Override
    public void onViewDetached() {
        // Requests still in flight keep running, but their callbacks then skip the view.
        view = null;
    }

    /**
     * Holds no resources besides the view reference, so there is nothing to release.
     */
    @Override
    public void onDestroyed() {

    }

}

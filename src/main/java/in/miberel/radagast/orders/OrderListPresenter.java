/*
 * Loads orders, sends accept, reject and timeout updates, and resolves failed state transitions.
 * Every request is a Retrofit call keyed by the rider id from SharedPrefs and queued through the
 * app's shared network wrapper. The view is nullable: it is set in onViewAttached and cleared in
 * onViewDetached, and callbacks check it because responses can arrive after detach. A fetch falls
 * back to database rows when the server sends no orders or the call fails. A successful accept
 * stops the order's countdown in the adapter, updates the database and, one second later,
 * refreshes or removes the row. Only the latest accept call is kept, so cancelAcceptCall can stop
 * it.
 */
package in.miberel.radagast.orders;

import android.content.Context;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.orders.doms.OrderAcceptData;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.orders.doms.OrderStagingData;
import in.miberel.radagast.orders.doms.SingleOrderDataFromServer;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.LocationUtils;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.OrderUtils;
import in.miberel.radagast.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OrderListPresenter implements OrderListContract.Presenter {

    @Nullable
    private OrderListContract.View view;
    public HashMap<String, CountDownTimer> countdownMap = new HashMap<>();
    /**
     * Holds only the most recent accept call. A second click overwrites it, so cancelAcceptCall
     * cancels just the latest request.
     */
    private Call<OrderAcceptData> orderAcceptDataCall;

    @Override
    public void onViewAttached(OrderListContract.View view) {
        this.view = view;
        // The spinner is switched on before the first fetch so the view shows loading until a
        // callback clears it.
        view.toggleRefreshing(true);
        fetchOrders();
    }

    @Override
    public void fetchOrders() {
        Call<OrderListData> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().
                fetchOrdersCall(SharedPrefs.getInstance().getRiderId());
        RadagastApp.getInstance().getNetworkWrapperSingleton().
                enqueue(call, view, false, new NetworkWrapperSingleton.NetworkCallback<OrderListData>() {
                    @Override
                    public void onResponse(Call<OrderListData> call, Response<OrderListData> response) {
                        if (view != null) {
                            if (response.isSuccessful()) {
                                view.toggleRefreshing(false);
                                OrderListData orderListData = response.body();
                                // If the server's data list is missing or empty, the database rows
                                // are shown instead. When those are empty too, the fragment clears
                                // its stored data and switches screens.
                                if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                    view.onOrderListUpdated(orderListData.getData());
                                } else {
                                    view.onOrderListUpdated(DbSingleton.getInstance().readAllOrderData());
                                }
                            } else {
                                // On an unsuccessful HTTP status only the spinner is cleared. The
                                // view gets no list update, so the current adapter contents stay
                                // on screen.
                                view.toggleRefreshing(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderListData> call, Throwable t) {
                        if (view != null) {
                            view.toggleRefreshing(false);
                            // On a network failure the cached database orders are passed to the
                            // view, so the list still shows the last saved state.
                            view.onOrderListUpdated(DbSingleton.getInstance().readAllOrderData());
                        }
                    }
                });
    }

    @Override
    public void uploadOrderTimeoutStatus(OrderData orderData) {
        JSONObject params = NetworkParams.getParamsForOrderTimeoutCall(orderData.getOrderId());
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());
        Call<NetworkApis.ResponseBean> call = RadagastApp.getInstance().getNetworkWrapperSingleton().
                getClient().orderTimeoutCall(SharedPrefs.getInstance().getRiderId(), body);
        // Both callbacks are empty, so the result of the timeout upload is neither checked nor
        // retried.
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, false,
                new NetworkWrapperSingleton.NetworkCallback<NetworkApis.ResponseBean>() {
                    @Override
                    public void onResponse(Call<NetworkApis.ResponseBean> call, Response<NetworkApis.ResponseBean> response) {
                    }

                    @Override
                    public void onFailure(Call<NetworkApis.ResponseBean> call, Throwable t) {

                    }
                });
    }

    @Override
    public void saveAsStagingOrder(OrderData orderDisplayData) {
        // The whole OrderData is serialised to JSON and stored in the staging table with its id
        // and status, marked as coming from the app. The fragment checks this table through
        // isOrderPresentInStagingTable when a new list arrives.
        Gson gson = new Gson();
        String jsonString = gson.toJson(orderDisplayData);

        OrderStagingData orderStagingData = new OrderStagingData();
        orderStagingData.setOrderId(orderDisplayData.getOrderId());
        orderStagingData.setOrderStatus(orderDisplayData.getOrderStatus());
        orderStagingData.setOrderStatusSource(OrderData.SOURCE_APP);
        orderStagingData.setOrderData(jsonString);
        DbSingleton.getInstance().createOrderStagingData(orderStagingData);
    }

    @Override
    public void onViewDetached() {
        // Cleared so that late network callbacks, which all check for null, stop updating a
        // detached view.
        view = null;
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void handleAcceptButtonClick(String[] dataValue, int status, final OrderAdapter orderAdapter,
                                        final OrderData orderData, final OrderAdapter.OrderViewHolder orderViewHolder, final OrderListFragment orderListFragment) {
        final String orderId = orderData.getOrderId();
        String timestamp = DateTimeUtils.currDateTimeInString();
        HashMap<String, String> param = new HashMap<>();
        param.put("status", String.valueOf(status));
        param.put("accept_time", timestamp);
        Location lastLocation = LocationUtils.getLastLocation();
        String lati = "0.0";
        String longi = "0.0";
        String locAccuracy = "0.0";
        // All three location fields default to the string "0.0" when there is no last location.
        // Otherwise a fix of 12.9, 77.6 with accuracy 15.0 gives "12.9", "77.6" and "15.0".
        if (lastLocation != null) {
            lati = String.valueOf(lastLocation.getLatitude());
            longi = String.valueOf(lastLocation.getLongitude());
            locAccuracy = String.valueOf(lastLocation.getAccuracy());
        }
        param.put("acceptance_lat", lati);
        param.put("acceptance_lng", longi);
        param.put("location_accuracy", locAccuracy);

        // For a rejection, dataValue must hold at least two entries: index 0 is sent as
        // event_type_id and index 1 as event_remarks. For every other status dataValue is not
        // read.
        if (status == OrderData.REJECTED_ORDER) {
            String eventTypeId = dataValue[0]; //event_type_id corresponding to order_reject
            String eventRemark = dataValue[1];
            param.put("event_type_id", eventTypeId);
            param.put("event_remarks", eventRemark);
        }
        // The parameter map is turned into one flat JSON object with string values; HashMap does
        // not keep the order in which entries were put.
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, new JSONObject(param).toString());
        orderAcceptDataCall = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().
                orderAcceptCall(SharedPrefs.getInstance().getRiderId(), orderId, body);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(orderAcceptDataCall, view, true,
                new NetworkWrapperSingleton.NetworkCallback<OrderAcceptData>() {
                    @Override
                    public void onResponse(Call<OrderAcceptData> call, Response<OrderAcceptData> response) {
                        // A cancelled call, for example after the fragment paused, and a detached
                        // view both cause the whole response to be ignored.
                        if (!call.isCanceled() && view != null) {
                            if (response.isSuccessful()) {
                                // The order's countdown in the adapter's map is cancelled and
                                // removed, so it cannot run on after the server has answered.
                                if (orderAdapter.countdownMap.containsKey(orderData.getOrderId())) {
                                    orderAdapter.countdownMap.get(orderData.getOrderId()).cancel();
                                    orderAdapter.countdownMap.remove(orderData.getOrderId());
                                }

                                // The branch is chosen by the status that was sent, not by
                                // anything in the response. Any status other than
                                // ACCEPTED_BY_RIDER, including REJECTED_ORDER, takes the removal
                                // path below.
                                if (status == OrderData.ACCEPTED_BY_RIDER) {

                                    if (view != null)
                                        view.showToast(StringUtils.getTextFromStringResource(R.string.toast_message_order_accepted));

                                    // Only the first order in the response is used. It is saved
                                    // with SOURCE_APP when the server also reports
                                    // ACCEPTED_BY_RIDER, and with SOURCE_SERVER otherwise.
                                    OrderData orderDataFromServer = response.body().getOrderDataList().get(0);
                                    if (orderDataFromServer.getOrderStatus().intValue() == OrderData.ACCEPTED_BY_RIDER) {
                                        OrderUtils.saveOrderInDb(orderDataFromServer, OrderData.SOURCE_APP);
                                    } else {
                                        OrderUtils.saveOrderInDb(orderDataFromServer, OrderData.SOURCE_SERVER);
                                    }

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (view != null) {
                                                // After the one-second delay the position is read
                                                // again because the list may have shifted. A
                                                // negative value means the holder no longer maps to
                                                // a row, and then nothing is touched.
                                                int pos = orderViewHolder.getAdapterPosition();
                                                if (pos >= 0) {
                                                    orderViewHolder.buttonsContainer.setVisibility(View.GONE);

                                                    // refreshOrderFromDb may return a different position
                                                    // from the one passed in; the returned one is the
                                                    // row that gets notified.
                                                    int newPos = orderAdapter.refreshOrderFromDb(pos, orderData.getOrderId());
                                                    orderAdapter.notifyItemChanged(newPos);
                                                }
                                            }
                                        }
                                    }, 1000);
                                } else {
                                    if (view != null)
                                        view.showToast(StringUtils.getTextFromStringResource(R.string.toast_message_order_rejected));
                                    Handler handler = new Handler();
                                    // The row is removed from both the database and the adapter
                                    // one second after the rejected toast, and only if the view is
                                    // still attached.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (view != null)
                                                removeOrder(orderAdapter, orderData);
                                        }
                                    }, 1000);
                                }
                            }
                            // handle error cases
                            else {
                                // Only a 400 response with an error body is examined; any other
                                // error status gets no feedback.
                                if (response.code() == 400 && response.errorBody() != null) {
                                    String errorMsg;
                                    try {
                                        errorMsg = (new Gson()).fromJson(response.errorBody().string(),
                                                NetworkApis.ResponseBean.class).getMessage();

                                        // An invalid message is turned into a JsonSyntaxException
                                        // so the catch below shows response.message() as a toast.
                                        if (!StringUtils.isValidString(errorMsg)) {
                                            throw new JsonSyntaxException("getMessage() is NULL");
                                        }
                                        // The transition message is matched without regard to
                                        // case, while "invalid rider id" must match exactly. Any
                                        // other message leads to no action and no toast.
                                        if (errorMsg.equalsIgnoreCase("state transition not possible")) {

                                            int adapterPosition = orderViewHolder.getAdapterPosition();
                                            if (adapterPosition >= 0) {
                                                // The holder's current position is passed with
                                                // isStateSaved true, no fragment and
                                                // goToOrderListFrag false. The follow-up
                                                // single-order fetch then decides what to do with
                                                // the row.
                                                OrderListPresenter.this.handleStateTransitionFailure(orderAdapter.getContext(),
                                                        orderId, adapterPosition, true, null, false);
                                            }

                                        } else if (errorMsg.equals("invalid rider id")) {
                                            int adapterPosition = orderViewHolder.getAdapterPosition();
                                            if (adapterPosition >= 0) {
                                                OrderUtils.handleInvalidRiderIdOrSingleOrderResponse(orderAdapter.getContext(),
                                                        orderId, adapterPosition, true, null, false, OrderData.UNKNOWN);
                                            }
                                        }
                                    } catch (JsonSyntaxException | IOException e) {
                                        e.printStackTrace();
                                        errorMsg = response.message();
                                        if (view != null) {
                                            view.showToast(errorMsg);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // A network failure runs nothing, so the countdown and the row stay as they
                    // were before the click.
                    @Override
                    public void onFailure(Call<OrderAcceptData> call, Throwable t) {

                    }
                });
    }

    @Override
    public void cancelAcceptCall() {
        // The field is null until the first accept or reject click, so there may be nothing to
        // cancel.
        if (orderAcceptDataCall != null)
            orderAcceptDataCall.cancel();
    }

    /**
     * Fetches the one order again and passes the server's current status to OrderUtils together
     * with the caller's position and flags. A successful response without data does nothing. A 400
     * "invalid rider id" passes OrderData.UNKNOWN instead of a status.
     */
    public void handleStateTransitionFailure(final Context context, final String orderId, final int position,
                                             final boolean isStateSaved, @Nullable final Fragment currentFragment, final boolean goToOrderListFrag) {

        Call<SingleOrderDataFromServer> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().
                getSingleOrderData(SharedPrefs.getInstance().getRiderId(), orderId);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, true,
                new NetworkWrapperSingleton.NetworkCallback<SingleOrderDataFromServer>() {

                    @Override
                    public void onResponse(Call<SingleOrderDataFromServer> call, Response<SingleOrderDataFromServer> response) {

                        //successful response
                        if (response.isSuccessful()) {
                            if (response.body().getData() != null)
                                OrderUtils.handleInvalidRiderIdOrSingleOrderResponse(context, orderId, position, isStateSaved,
                                        currentFragment, goToOrderListFrag, response.body().getData().getOrderStatus());
                        }
                        //response code of 400
                        else if (response.code() == 400 && response.errorBody() != null) {
                            try {
                                String errorMsg = (new Gson()).fromJson(response.errorBody().string(),
                                        NetworkApis.ResponseBean.class).getMessage();

                                // The literal comes first, so a null message just fails the match.
                                // Unlike the accept path, a null message is not turned into an
                                // error, so no toast is shown.
                                if ("invalid rider id".equals(errorMsg)) {
                                    OrderUtils.handleInvalidRiderIdOrSingleOrderResponse(context, orderId,
                                            position, isStateSaved, currentFragment, goToOrderListFrag, OrderData.UNKNOWN);
                                }
                            } catch (JsonSyntaxException | IOException e) {
                                e.printStackTrace();
                                String errorMsg = response.message();
                                if (view != null) {
                                    view.showToast(errorMsg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SingleOrderDataFromServer> call, Throwable t) {

                    }
                });
    }


    /**
     * Static and synchronized, so it locks the class rather than an instance. indexOf relies on
     * OrderData.equals. If the order is not found the result is -1, and neither the database row
     * nor the adapter row is deleted. If it is found at index 3, both are removed and the adapter
     * deletes position 3.
     */
    private static synchronized void removeOrder(OrderAdapter orderRecyclerAdapter, OrderData orderDisplayData) {
        List<OrderData> orderDisplayDataList = orderRecyclerAdapter.getOrderDataList();
        int position = orderDisplayDataList.indexOf(orderDisplayData);
        if (position >= 0 && position < orderDisplayDataList.size()) {
            DbSingleton.getInstance().deleteOrderData(orderDisplayData.getOrderId());
            orderRecyclerAdapter.deleteOrder(position);
        }
    }
}

/*
 * Backs the main screen with network fetches for the rider's orders, demand slots and profiles,
 * each keyed by the rider id in SharedPrefs and queued through the app's network wrapper.
 * Responses are written to local storage through DbSingleton or SharedPrefs first, and are passed
 * to the view only if one is attached. The view reference is set in onViewAttached, which also
 * sends a rider without a valid id to login, and is cleared in onViewDetached. The order and
 * demand fetches report to a listener from MainActivity whether the request succeeded or not.
 */
package in.miberel.radagast.main;

import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.format.DateUtils;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.demand.doms.DemandResponse;
import in.miberel.radagast.demand.doms.DemandResponseData;
import in.miberel.radagast.nav_drawer.NavDrawerSingleton;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.orders.OrderListData;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.OrderUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MainPresenter implements MainContract.Presenter {
    /**
     * Null while no view is attached; callbacks that run after onViewDetached see null and skip
     * every view call, but they still write to storage.
     */
    @Nullable
    private MainContract.View mainView;

    @Override
    public void onViewAttached(MainContract.View view) {
        mainView = view;
        // The check runs on every attach, so a rider id that became invalid while the screen was
        // away still sends the user to login on return.
        checkUserCreds();
    }

    @Override
    public void onViewDetached() {
        mainView = null;
    }

    @Override
    public void onDestroyed() {

    }

    /**
     * Only asks the view to open login; the fetch methods do not consult this check and still read
     * the rider id from SharedPrefs.
     */
    private void checkUserCreds(){
        if(!UtilityMethods.isRiderIdValid()){
            if(mainView!=null){
                mainView.startLoginActivity();
            }
            return;
        }
    }

    @Override
    public void fetchOrders(final MainActivity.OrderFetchListener orderFetchListener) {
        Call<OrderListData> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient()
                .fetchOrdersCall(SharedPrefs.getInstance().getRiderId());
        // The view is passed to enqueue as it is at call time, while the callback reads the
        // mainView field again when it runs.
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, mainView, false, new NetworkWrapperSingleton.NetworkCallback<OrderListData>() {
            @Override
            public void onResponse(Call<OrderListData> call, Response<OrderListData> response) {
                if (response.isSuccessful()) {
                    OrderListData orderListData = response.body();
                    if (!orderListData.getData().isEmpty()) {
                        // Set when any order is missing from the staging table or is marked for
                        // reallocation; for example, with three orders, two already staged and
                        // none reallocated, the third alone triggers the switch.
                        boolean switchToOrderList = false;
                        for (OrderData orderData : orderListData.getData()) {
                            // The staging lookup runs before saveOrderInDb for the same order, so
                            // it sees the database as it was before this response wrote that
                            // order.
                            if (!DbSingleton.getInstance().isOrderPresentInStagingTable(orderData.getOrderId())
                                    || orderData.isOrderReallocation())
                                switchToOrderList = true;
                            OrderUtils.saveOrderInDb(orderData, OrderData.SOURCE_SERVER);
                        }
                        if (mainView != null) {
                            if (switchToOrderList) {
                                mainView.switchToOrderFrag();
                            } else {
                                // Reached when every returned order was already staged and none is
                                // reallocated, so a non-empty list still shows this message.
                                mainView.showSnackbar("No Orders", Snackbar.LENGTH_SHORT, R.color.white);
                            }
                        }
                    } else {
                        // An empty server list clears local order data, with or without a view
                        // attached.
                        if (DbSingleton.getInstance().getCountInOrderDisplayTable() > 0) {
                            DbSingleton.getInstance().deleteAllOrderData();
                        }
                        if (mainView != null)
                            mainView.showSnackbar("No Orders", Snackbar.LENGTH_SHORT, R.color.white);
                    }
                }
                // Runs for any HTTP status, including unsuccessful ones, so the caller is released
                // whatever the server returned.
                orderFetchListener.success();
            }

            @Override
            public void onFailure(Call<OrderListData> call, Throwable t) {
                // A transport failure reports through success() too, the only listener method this
                // code calls.
                orderFetchListener.success();
            }
        });
    }

    @Override
    public void fetchDemand(final MainActivity.DemandFetchListener demandFetchListener) {
        Call<DemandResponseData> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient()
                .demandCall(SharedPrefs.getInstance().getRiderId());
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, mainView, false, new NetworkWrapperSingleton.NetworkCallback<DemandResponseData>() {
            @Override
            public void onResponse(Call<DemandResponseData> call, Response<DemandResponseData> response) {
                // Clearing before inserting makes the stored slots match this response; an
                // unsuccessful response skips both steps and keeps the previous slots.
                if (response.isSuccessful()) {
                    DemandResponseData demandResponseData = response.body();
                    //delete existing slots from db
                    DbSingleton.getInstance().deleteAllDemandData();
                    //save data in db
                    for (DemandResponse demandResponse : demandResponseData.getData()) {
                        DbSingleton.getInstance().createDemandData(demandResponse);
                    }
                    if (mainView != null) {
                        //set slot alarms for today's slots
                        mainView.setSlotAlarms(getTodaySlots(demandResponseData.getData()));
                    }
                }
                // Called for every HTTP status, as in fetchOrders.
                demandFetchListener.success();
            }

            @Override
            public void onFailure(Call<DemandResponseData> call, Throwable t) {
                demandFetchListener.success();
            }
        });
    }

    /**
     * Keeps only slots whose date, converted to epoch millis by DateTimeUtils with the two
     * patterns given, falls on the current day according to DateUtils.isToday, which uses the
     * device's time zone; an empty input yields an empty list.
     */
    private ArrayList<DemandResponse> getTodaySlots(List<DemandResponse> demandResponseList) {
        ArrayList<DemandResponse> todaySlotList = new ArrayList<>();
        for (DemandResponse demandResponse : demandResponseList) {
            long millisSinceEpoch = DateTimeUtils.convertStringDateTimeInLong(demandResponse.getDate(),
                    "yyyy-MM-dd", "dd-MMM-yyyy", true);
            if (DateUtils.isToday(millisSinceEpoch))
                todaySlotList.add(demandResponse);
        }
        return todaySlotList;
    }

    @Override
    public void fetchAppProfile() {
        Call<ProfileResponseData> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient()
                .fetchAppProfileCall(SharedPrefs.getInstance().getRiderId());
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, mainView, false, new NetworkWrapperSingleton.NetworkCallback<ProfileResponseData>() {
            @Override
            public void onResponse(Call<ProfileResponseData> call, Response<ProfileResponseData> response) {
                if (response.isSuccessful()) {
                    ProfileResponseData data = response.body();
                }
            }

            @Override
            public void onFailure(Call<ProfileResponseData> call, Throwable t) {

            }
        });
    }

    @Override
    public void fetchRiderProfile() {
        Call<RiderProfileResponseData> call = RadagastApp.getInstance()
                .getNetworkWrapperSingleton()
                .getClient()
                .fetchRiderProfileCall(SharedPrefs.getInstance().getRiderId());
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, mainView, false, new NetworkWrapperSingleton.NetworkCallback<RiderProfileResponseData>() {
            @Override
            public void onResponse(Call<RiderProfileResponseData> call, Response<RiderProfileResponseData> response) {
                // The support number, name and bank flag are stored before refreshName, so the
                // drawer is refreshed after the new name is saved; a failed or unsuccessful
                // request leaves all three stored values as they were.
                if (response.isSuccessful()) {
                    RiderProfileResponseData profileData = response.body();
                    SharedPrefs.getInstance().setSupportNumber(profileData.getSupportNumber());
                    SharedPrefs.getInstance().setRiderName(profileData.getFullName());
                    SharedPrefs.getInstance().setHasBankInfo(profileData.hasBankInfo());
                    NavDrawerSingleton.getInstance().refreshName();
                }
            }

            @Override
            public void onFailure(Call<RiderProfileResponseData> call, Throwable t) {

            }
        });
    }
}

/*
 * Shows the rider's notification history as a paged, pull-to-refresh list. setupView wires up the
 * adapter and the scroll listener, then loads the first page. Over-scroll loads later pages, while
 * a swipe or a stored pending status string reloads from the first item. Each fetch posts
 * startCount and the rider id; a successful page is filtered, merged with locally stored responded
 * copies, counted for unread items and appended through the adapter. startCount and the scroll
 * listener's isWaitingResponse flag carry state between fetches: the flag is raised at each
 * request and lowered only on failure, on an empty result, or by the page-size checks.
 */
package in.miberel.radagast.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.interfaces.RiderRecyclerOverScrollInterface;
import in.miberel.radagast.mvp.BaseView;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UtilityMethods;
import in.miberel.radagast.widgets.RiderRecyclerView;
import in.miberel.radagast.widgets.RiderRecyclerViewScrollListener;
import in.miberel.radagast.widgets.SwipeRefreshLayoutWithEmptyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity implements RiderRecyclerOverScrollInterface, SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "NotificationActivity";
    private SwipeRefreshLayoutWithEmptyView swipeRefreshForNotifHistory;
    private RiderRecyclerView notificationHistoryRecyclerView;
    private RiderRecyclerViewScrollListener riderRecyclerViewScrollListener;
    private View noInternetNoData;
    private NotificationHistoryRecyclerAdapter notificationHistoryRecyclerAdapter;
    private LinearLayoutManager recyclerViewLayoutManager;
    /**
     * Holds the latest request. onPause cancels it, and that cancellation reaches onFailure, which
     * leaves the list as it was.
     */
    private Call<NotificationsFromServer> notificationCall;
    /**
     * 1-based position of the first item the next request asks for. It is reset to 1 on refresh
     * and advanced by the number of kept items after each page.
     */
    private int startCount;
    /**
     * Created in setupView and handed to the adapter, which forwards them to the detail screens as
     * extras. clearUpdatedStatusList nulls these fields, but the adapter keeps its own references.
     */
    private ArrayList<Integer> updatedStatusListForBroadcast;
    private ArrayList<Integer> updatedStatusListForInteractive;
    /**
     * Running unread count across the pages loaded since the last first-page response; it is saved
     * to shared preferences after each page.
     */
    private int unreadNotifCounter = 0;

    private Toolbar toolbarLayoutForNotif;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this lifecycle step's time to the Firebase Performance app start trace under
        // this activity's class name.
        AppStartTrace.setLauncherActivityOnCreateTime("in.miberel.radagast.notifications.NotificationActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notif);
        toolbarLayoutForNotif = findViewById(R.id.toolbar_notification);
        toolbarLayoutForNotif.setTitle(getText(R.string.nav_drawer_item_notification_center));
        setSupportActionBar(toolbarLayoutForNotif);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Notifications");
        }
        // Builds the list and starts the first page load, so the views and scroll listener exist
        // before onResume can refresh.
        setupView();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.miberel.radagast.notifications.NotificationActivity");
        // A non-empty stored status string triggers a delayed full reload. The first successful
        // response empties both strings, so later resumes skip the reload until they are set
        // again.
        if(StringUtils.isValidString(SharedPrefs.getInstance().getNotificationStatus())
                || StringUtils.isValidString(SharedPrefs.getInstance().getInteractiveNotificationStatus())) {
            callApiToRefresh(true);
        }
        // Removes from the system tray every notification whose id is in the local notification
        // table.
        cancelNotification();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(notificationCall != null) {
            notificationCall.cancel();
        }
    }

    private void setupView() {
        updatedStatusListForBroadcast = new ArrayList<>();
        updatedStatusListForInteractive = new ArrayList<>();
        swipeRefreshForNotifHistory = findViewById(R.id.swipeRefreshForNotifHistory);
        notificationHistoryRecyclerView = findViewById(R.id.notificationHistoryRecyclerView);
        noInternetNoData = findViewById(R.id.layout_no_data);
        notificationHistoryRecyclerAdapter = new NotificationHistoryRecyclerAdapter(this, new ArrayList<>(),
                updatedStatusListForBroadcast, updatedStatusListForInteractive);
        recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationHistoryRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        notificationHistoryRecyclerView.setAdapter(notificationHistoryRecyclerAdapter);
        riderRecyclerViewScrollListener = notificationHistoryRecyclerView.setOnOverScrollMethod(this);
        swipeRefreshForNotifHistory.setOnRefreshListener(this);
        swipeRefreshForNotifHistory.setColorSchemeResources(R.color.colorPrimary);
        noInternetNoData.setVisibility(View.GONE);
        notificationHistoryRecyclerAdapter.clear();
        // Starting at 1 makes the first request ask for the first item; performOnOverScroll is
        // called directly to load that page without clearing the adapter.
        startCount = 1;
        performOnOverScroll(null);
    }

    private void cancelNotification(){
        int notificationId;
        NotificationManager notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationData> notificationDataList = DbSingleton.getInstance().readAllRiderAppNotificationData();
        // An empty table cancels nothing, and NotificationManager.cancel ignores ids that are not
        // currently posted.
        if(notificationDataList.size() > 0) {
            for (int i = 0; i < notificationDataList.size(); i++) {
                notificationId = notificationDataList.get(i).getNotifId();
                notifMgr.cancel(notificationId);
            }
        }

    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "Notification List Refreshed.");
        // false skips the one-second delay used when statuses changed.
        callApiToRefresh(false);
    }

    @Override
    public void performOnOverScroll(Object orderData) {
        Log.i(TAG, "NOTIFICATION PAGINATION.");
        // Appends the page that starts at startCount; the adapter is not cleared.
        getNotificationList(false);
    }

    /*
             * Method to fetch the notifications list
             * */
    private void getNotificationList(final boolean clearAdapterOrNot) {
        if (swipeRefreshForNotifHistory != null) {
            // The spinner stays on until a successful response, or a failure other than a cancel,
            // turns it off.
            swipeRefreshForNotifHistory.setRefreshing(true);
        }

        // Raised before every request. It is lowered only in onFailure, on an empty result, or by
        // the page-size checks in processNotificationsFromServer.
        riderRecyclerViewScrollListener.isWaitingResponse = true ;
        // Integer.parseInt throws NumberFormatException if the stored rider id is not a decimal
        // integer.
        JSONObject params = NetworkParams.getParamsForNotifHistory(
                startCount, Integer.parseInt(SharedPrefs.getInstance().getRiderId()));
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, params.toString());
        notificationCall = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().getNotificationsFromServer(body);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(notificationCall, (BaseView) RadagastApp.getInstance().getCurrentActivity(), false, new NetworkWrapperSingleton.NetworkCallback<NotificationsFromServer>() {
            @Override
            public void onResponse(Call<NotificationsFromServer> call, Response<NotificationsFromServer> response) {
                if (response.isSuccessful()) {
                    if (swipeRefreshForNotifHistory != null) {
                        swipeRefreshForNotifHistory.setRefreshing(false);
                    }
                    noInternetNoData.setVisibility(View.GONE);
                    // Runs on every successful response, empty ones included, so the pending
                    // status strings that made onResume reload are consumed here.
                    clearUpdatedStatusList();
                    if(response.body().getNumOfResults() != 0) {
                        notificationHistoryRecyclerView.setVisibility(View.VISIBLE);
                        // Refreshes clear the list once more before appending, so the first page
                        // replaces whatever the adapter holds; page loads append.
                        if(clearAdapterOrNot) {
                            notificationHistoryRecyclerAdapter.clear();
                        }
                        processNotificationsFromServer(response.body());
                    } else {
                        // A count of zero hides the list, shows the no-data message and lowers the
                        // waiting flag.
                        UtilityMethods.showNoDataLayout(noInternetNoData, null,
                                "No notifications yet");
                        notificationHistoryRecyclerView.setVisibility(View.GONE);
                        riderRecyclerViewScrollListener.isWaitingResponse = false ;
                    }
                } else {
                    // Passing a plain Throwable, not an IOException, sends this through the full
                    // error path: spinner off, list emptied, no-data layout shown.
                    onFailure(null, new Throwable("Notifications Fetch Api is not working"));
                }
            }

            @Override
            public void onFailure(Call<NotificationsFromServer> call, Throwable t) {
                t.printStackTrace();
                riderRecyclerViewScrollListener.isWaitingResponse = false;
                // Cancelling a call (onPause does this) reports an IOException with the message
                // "Canceled". That case leaves the list and views as they were. Every other
                // failure, an unsuccessful response included, empties the list and shows the
                // no-data layout.
                if (!(t instanceof IOException && "Canceled".equalsIgnoreCase(t.getMessage()))) {
                    if (swipeRefreshForNotifHistory != null) {
                        swipeRefreshForNotifHistory.setRefreshing(false);
                    }
                    notificationHistoryRecyclerAdapter.clear();
                    UtilityMethods.showNoDataLayout(noInternetNoData, null, null);
                    notificationHistoryRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Filters one page, swaps in locally stored responded copies, counts unread items and appends
     * the result. An item is kept only if it has a payload with a message or at least one
     * question. Example: with startCount 1, a page of 10 kept items of which 3 are Received gives
     * unreadNotifCounter 3 and startCount 11.
     */
    private void processNotificationsFromServer(NotificationsFromServer serverResponseJSON) {
        ArrayList<ServerNotificationData> notificationList = new ArrayList<>();
        // The unread count restarts only with the first page; later pages add to it.
        if(startCount == 1){
            unreadNotifCounter = 0;
        }
        for(int counter = 0; counter < serverResponseJSON.getData().size(); counter++){
            ServerNotificationData notificationData = serverResponseJSON.getData().get(counter);
            if(notificationData.getPayload() != null && (notificationData.getPayload().getPayloadMessage() != null || notificationData.getPayload().getQuestionsData().size() > 0)) {
                // Locally stored notifications that were already responded to
                if (DbSingleton.getInstance().readRiderAppNotificationData(notificationData.getNotificationId()) != null && (DbSingleton.getInstance().readRiderAppNotificationData(notificationData.getNotificationId()) == null || DbSingleton.getInstance().readRiderAppNotificationData(notificationData.getNotificationId()).getNotifStatus().equalsIgnoreCase("Responded"))) {
                    // When the local table has this id with status Responded, the server item is
                    // replaced by the stored JSON copy and its status is forced to Responded, so
                    // the row shows the stored copy rather than the server's.
                    if (DbSingleton.getInstance().readRiderAppNotificationData(notificationData.getNotificationId()) != null && DbSingleton.getInstance().readRiderAppNotificationData(notificationData.getNotificationId()).getNotifStatus().equalsIgnoreCase("Responded")) {
                        String dataStr = DbSingleton.getInstance().readRiderAppNotificationData(notificationData.getNotificationId()).getNotifData();
                        Gson gson = new Gson();
                        notificationData = gson.fromJson(dataStr, ServerNotificationData.class);
                        notificationData.setStatus("Responded");
                    }
                }       //Unread Notifications
                else if (notificationData.getStatus().equalsIgnoreCase("Received") || notificationData.getStatus().equalsIgnoreCase("Published") ||
                        notificationData.getStatus().equalsIgnoreCase("Read") && (notificationData.getPayload().getQuestionsData() != null && notificationData.getPayload().getPayloadMessage().getNotificationMediaType() < 0)) {
                    // Unread means status Received or Published, or Read for an item with a
                    // non-null question list and a negative media type. Because && binds tighter
                    // than ||, the extra checks apply only to Read.
                    unreadNotifCounter = unreadNotifCounter + 1;
                }
                // Every item that passed the payload check is kept, whatever its status, responded
                // ones included.
                notificationList.add(notificationData);
            }
        }
        // Saved after every page, so the stored count covers all pages loaded since the last first
        // page.
        SharedPrefs.getInstance().setUnreadNotifCounter(unreadNotifCounter);
        // resultCount is how many items the adapter actually gained after skipping ones it already
        // held.
        int resultCount = notificationHistoryRecyclerAdapter.addNotificationInfoInAdapter(notificationList);
        // Re-enable pagination depending on how many items the adapter gained
        if(resultCount > 0) {
            // Example: 10 new items from a reported total of 25 lowers the flag; 7 new items, or
            // 10 from a total of 10, leave it raised.
            if(resultCount == 10 && serverResponseJSON.getNumOfResults() > 10) {
                riderRecyclerViewScrollListener.isWaitingResponse = false ;
            }
        } else if(resultCount == 0) { //When no new notifications were added.
            // When nothing new was added, the flag is lowered only if the server reports more than
            // 20 results; totals of 20 or fewer keep it raised.
            if(serverResponseJSON.getNumOfResults() > 20) {
                riderRecyclerViewScrollListener.isWaitingResponse = false ;
            } else if(serverResponseJSON.getNumOfResults() < 20) {
            }
        } else if(resultCount < 0) {
            if(notificationList.size() == 10) {
                riderRecyclerViewScrollListener.isWaitingResponse = false ;
            }
        }
        // Advances by the number of kept items, not the number the adapter added, so skipped
        // duplicates still move the offset. Example: startCount 11 plus 10 kept items gives 21.
        startCount = startCount + notificationList.size();
    }

    /**
     * Reloads from the first item: resets startCount, shows the spinner, hides the no-data layout
     * and empties the adapter, then fetches with clearing enabled. With statusUpdated true, the
     * fetch waits one second on a Handler bound to the calling thread's looper. It does nothing
     * until setupView has assigned the swipe layout.
     */
    public void callApiToRefresh(boolean statusUpdated) {
        if (swipeRefreshForNotifHistory != null) {
            startCount = 1;
            swipeRefreshForNotifHistory.setRefreshing(true);
            noInternetNoData.setVisibility(View.GONE);
            notificationHistoryRecyclerAdapter.clear();
            if(statusUpdated) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A fetch that ended during the delay has moved startCount on.
                        startCount = 1;
                        getNotificationList(true);
                    }}, 1000L);
            } else {
                getNotificationList(true);
            }
        }
    }

    /**
     * Nulls only the activity's fields; the adapter still holds the lists passed to it in
     * setupView. Emptying both stored status strings stops onResume from reloading again.
     */
    private void clearUpdatedStatusList() {
        updatedStatusListForBroadcast = null;
        updatedStatusListForInteractive = null;
        SharedPrefs.getInstance().setNotificationStatus("");
        SharedPrefs.getInstance().setInteractiveNotificationStatus("");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        int id = menuItem.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.miberel.radagast.notifications.NotificationActivity");
        super.onStart();
    }
}

/*
 * Shows the rider's orders in a RecyclerView and passes user actions to a presenter. The presenter
 * comes from getPresenterFactory and is stored when onPresenterCreatedOrRestored runs. Each resume
 * builds a fresh OrderAdapter, shares it with MainActivity and asks the presenter to fetch orders.
 * The presenter answers through onOrderListUpdated, which saves every order to the database and
 * then either rebuilds the adapter or leaves for another screen. Pull-to-refresh repeats the
 * fetch, and pausing cancels any pending accept call. The adapter is built with a reference to
 * this fragment, and the public helpers below reach the presenter, the bubble and the fragment
 * container.
 */
package in.miberel.radagast.orders;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.miberel.radagast.HomeFragment;
import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.failed_event.FailedEventDialogFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.LocationUtils;
import in.miberel.radagast.utils.OrderUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListFragment extends HomeFragment<OrderListContract.Presenter, OrderListContract.View> implements
        OrderListContract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "OrderListFragment";
    private View rootView;
    private RecyclerView orderRecyclerView;
    private LinearLayout downBubble;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced on every resume and on each non-empty list update without a staged order;
     * onActivityResult forwards to whichever instance is current at that moment.
     */
    private OrderAdapter orderAdapter;
    /**
     * Assigned only in onPresenterCreatedOrRestored; onResume, onRefresh, onPause and the helper
     * methods dereference it, so they rely on the base class having delivered it first.
     */
    private OrderListContract.Presenter presenter;

    public OrderListFragment() {

    }

    /**
     * The Bundle is empty and nothing in this class reads arguments back.
     */
    public static OrderListFragment newInstance() {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_order_list, container, false);
        setToolbarTitle("Orders");
        orderRecyclerView = rootView.findViewById(R.id.recyclerView_orderList);
        downBubble = rootView.findViewById(R.id.linearLayout_newOrderBubble);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecyclerView.setLayoutManager(recyclerViewLayoutManager);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout_orderList);
        // Pull-to-refresh calls onRefresh on this fragment; the spinner is stopped again by
        // onOrderListUpdated or by the presenter through toggleRefreshing.
        swipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).updateBottomNavIcons(getString(R.string.home));
        // A new adapter on each resume receives the context, this fragment and the RecyclerView,
        // and the same instance is handed to MainActivity so both refer to one adapter.
        orderAdapter = new OrderAdapter(getContext(), this, orderRecyclerView);
        orderRecyclerView.setAdapter(orderAdapter);
        ((MainActivity) getActivity()).setHyperlocalAdapter(orderAdapter);
        // The fetch is asynchronous; the list reaches this fragment later through
        // onOrderListUpdated.
        presenter.fetchOrders();
    }

    @Override
    public void onPause() {
        // Cancelled before super.onPause so that an accept response arriving after the pause is
        // ignored; the presenter's callback checks call.isCanceled() before touching anything.
        presenter.cancelAcceptCall();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        presenter.fetchOrders();
    }

    @Override
    public void onOrderListUpdated(ArrayList<OrderData> orderList) {
        // The spinner is stopped first, whichever branch below runs.
        swipeRefreshLayout.setRefreshing(false);
        if (orderList != null && !orderList.isEmpty()) {
            boolean switchToHomeFrag = false;

            // Any staged order that is not a reallocation leaves this screen. Every order is still
            // saved below.
            for (OrderData orderData : orderList) {
                if (DbSingleton.getInstance().isOrderPresentInStagingTable(orderData.getOrderId()) && !orderData.isOrderReallocation()) {
                    switchToHomeFrag = true;
                }

                OrderUtils.saveOrderInDb(orderData, OrderData.SOURCE_SERVER);
            }

            // The new adapter is not given the list. It gets only the context, this fragment and
            // the RecyclerView, after the loop above has written every order to the database.
            if (!switchToHomeFrag) {
                orderAdapter = new OrderAdapter(getContext(), this, orderRecyclerView);
                orderRecyclerView.setAdapter(orderAdapter);
                ((MainActivity) getActivity()).setHyperlocalAdapter(orderAdapter);
            } else {
                DbSingleton.getInstance().deleteAllOrderData();
                switchFrag();
            }
        } else {
            // Reached for a null or empty list. For example, the presenter sends the database rows
            // when the server returns no orders; if those rows are also empty, the stored data is
            // cleared and the screen switches.
            DbSingleton.getInstance().deleteAllOrderData();
            switchFrag();
        }
    }

    /**
     * The bubble's click listener is replaced on every call and captures pos, so a tap hides the
     * bubble and smooth-scrolls to the position from the latest call. isArrowDown only picks the
     * arrow icon.
     */
    public void toggleBubbleVisibility(boolean showBubble, final int pos, String bubbleText, boolean isArrowDown) {
        if (showBubble) {
            downBubble.setVisibility(View.VISIBLE);
            ((TextView) downBubble.findViewById(R.id.tv_bubbleTitle)).setText(bubbleText);

            if (isArrowDown) {
                ((ImageView) downBubble.findViewById(R.id.ic_bubble)).setImageResource(R.drawable.ic_arrow_drop_down_white_24dp);
            } else {
                ((ImageView) downBubble.findViewById(R.id.ic_bubble)).setImageResource(R.drawable.ic_arrow_drop_up_white_24dp);
            }

            downBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downBubble.setVisibility(View.GONE);
                    orderRecyclerView.getLayoutManager().smoothScrollToPosition(orderRecyclerView, null, pos);
                }
            });
        } else {
            downBubble.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only two request codes are passed to the adapter. The reject code also needs
        // RESULT_FIRST_USER and an event_type_id extra; the cancel code needs only
        // RESULT_FIRST_USER. All other results are dropped.
        if (requestCode == FailedEventDialogFragment.REQUEST_CODE_REJECT && resultCode == Activity.RESULT_FIRST_USER
                && data != null && data.hasExtra("event_type_id")) {
            orderAdapter.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == FailedEventDialogFragment.REQUEST_CODE_CANCEL_DIALOG && resultCode == Activity.RESULT_FIRST_USER) {
            Log.e("Order List Fragment", "Cancelled Dialog");

            // Unlike the reject branch, data is forwarded here without a null check.
            orderAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void toggleRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);

    }

    @NonNull
    @Override
    protected PresenterFactory<OrderListContract.Presenter> getPresenterFactory() {
        // The factory receives this fragment's tag string.
        return new OrderListPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(
            @NonNull OrderListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    protected int loaderId() {
        return 105;
    }

    @Override
    public void showSnackbar(@NonNull final String errorMessage, final int snackBarLength, @ColorRes final int textColorId) {
        // Presenter callbacks can arrive after the fragment is detached, so the snackbar is shown
        // only while a context exists and the fragment is added.
        if (getContext() != null && isAdded()) {
            NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void uploadOrderTimeout(OrderData orderData) {
        // The presenter ignores both the success and the failure callbacks of this upload, so
        // nothing comes back to the view.
        presenter.uploadOrderTimeoutStatus(orderData);
    }

    public void handleAcceptButtonClick(String[] dataValue, int status, final OrderAdapter orderAdapter,
                                        final OrderData orderData, final OrderAdapter.OrderViewHolder viewHolderForAdapterPosition) {
        // The analytics event is sent right after the request is queued, before any server
        // response. The outcome of the accept call therefore does not affect it.
        presenter.handleAcceptButtonClick(dataValue, status, orderAdapter, orderData, viewHolderForAdapterPosition, this);
        HashMap<String, String> event = new HashMap<>();
        String timestamp = DateTimeUtils.currDateTimeInString();
        Location currentLocation = LocationUtils.getLastLocation();
        event.put("order_id", orderData.getOrderId());
        event.put("time", timestamp);
        // Without a last known location, both coordinates are sent as the string "0.0". With a fix
        // at 12.9, 77.6, the strings "12.9" and "77.6" are sent.
        event.put("latitude", currentLocation != null ? Double.toString(currentLocation.getLatitude()) : "0.0");
        event.put("longitude", currentLocation != null ? Double.toString(currentLocation.getLongitude()) : "0.0");
        Analytics.triggerEvent("Accept", event, getContext());

    }


    public void switchFrag() {
        ((MainActivity) getActivity()).onSwitchFragment(null);
    }

    public void openOrder(BasePresenterFragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replaces the content of MainActivity's main container and adds the change to the back
        // stack. Pressing back restores this list, whose onResume then rebuilds the adapter and
        // fetches again.
        transaction.replace(((MainActivity) getActivity()).fragContainerMainActivity.getId(), fragment);
        transaction.addToBackStack(null).commit();
    }
}

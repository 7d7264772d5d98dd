/*
 * Shows the rider's orders from the local SQLite database as cards in a RecyclerView, and keeps
 * each card's buttons, countdown and overlay in step with the order's state. The constructor loads
 * every stored order into orderDataList, whose indexes are the adapter positions. Binding fills a
 * card and runs checkStatus, which starts at most one CountDownTimer per unaccepted order, keyed
 * by order id in countdownMap. When a timer ends, the order is marked timed out in the database
 * and passed to OrderListFragment. Accept clicks, decline clicks and the decline dialog's result
 * (through onActivityResult) also go to that fragment, and a data observer raises the fragment's
 * bubble for changes outside the visible rows.
 */
package in.miberel.radagast.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.db.SqliteHelper;
import in.miberel.radagast.failed_event.FailedEventDialogFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.order_drop.DropFragment;
import in.miberel.radagast.order_pickup.PickupFragment;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.tutorial.Tutorials;
import in.miberel.radagast.utils.ConstantKeys;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.LocationUtils;
import in.miberel.radagast.utils.OrderUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

    private static final String TAG = "HyperlocalAdapter";
    /**
     * Click handlers cast this to MainActivity and to BasePresenterActivity, so it must be the
     * hosting activity, not the application context.
     */
    private Context context;
    private OrderListFragment orderListFragment;

    /**
     * Holds at most one timer per order id. A timer stays here after it finishes, until
     * removeCountdownTimer cancels and drops it.
     */
    public HashMap<String, CountDownTimer> countdownMap;
    /**
     * Position i in this list is adapter position i, so every add, remove or move here must be
     * paired with the matching notify call.
     */
    private List<OrderData> orderDataList = new ArrayList<>();
    private SqliteHelper sqliteHelper = DbSingleton.getInstance();
    /**
     * Its layout manager must be a LinearLayoutManager, because the observer and isSpaceAvailable
     * cast to it.
     */
    private RecyclerView recyclerView;

    public OrderAdapter(Context context, final OrderListFragment orderListFragment, final RecyclerView recyclerView) {
        this.context = context;
        this.orderListFragment = orderListFragment;
        this.recyclerView = recyclerView;
        // The observer is registered before refreshData runs, so each order loaded at start-up
        // also passes through onItemRangeInserted.
        registerObserver(orderListFragment, recyclerView);
        countdownMap = new HashMap<>();
        refreshData();
    }

    private void registerObserver(final OrderListFragment orderListFragment, final RecyclerView recyclerView) {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // deleteOrder notifies before it removes the item, so at that point this still
                // sees the old count; deleteOrder repeats the empty check itself.
                if(getItemCount() == 0) {
                    orderListFragment.switchFrag();
                }
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                // Only a modded order outside the visible rows raises the bubble. The last
                // argument is true when the order lies below the last visible row and false when
                // it lies above the first.
                if(orderDataList.get(positionStart).isModded()) {
                    if (positionStart > ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()) {
                        orderListFragment.toggleBubbleVisibility(true, positionStart, "Order Modified", true);
                    } else if (positionStart < ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) {
                        orderListFragment.toggleBubbleVisibility(true, positionStart, "Order Modified", false);
                    }
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // The bubble is shown only when the cards no longer have room at the bottom (see
                // isSpaceAvailable) and the new order is ALLOCATED; otherwise the new card is left
                // to be seen in place.
                if(!isSpaceAvailable() && orderDataList.get(positionStart).getOrderStatus() == OrderData.ALLOCATED) {
                    if (positionStart > ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition()) {
                        orderListFragment.toggleBubbleVisibility(true, positionStart, "New Order", true);
                    } else if (positionStart < ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition()) {
                        orderListFragment.toggleBubbleVisibility(true, positionStart, "New Order", false);
                    }
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy, so a caller's edits change what the adapter shows without
     * any notify call.
     */
    public List<OrderData> getOrderDataList(){
        return orderDataList;
    }

    // returns the updated position of the order
    public int refreshOrderFromDb(int pos, String orderId) {
        // Replaces the entry at pos with the stored row. Because groupOrder keeps any non-negative
        // pos, the order normally stays where it was.
        OrderData order = sqliteHelper.readOrderData(orderId);
        orderDataList.set(pos, order);
        int newPos = groupOrder(pos, order);
        if(newPos != pos) {
            notifyItemMoved(pos, newPos);
            orderDataList.add(newPos, order);
            orderDataList.remove(pos);
        } else {
            newPos = pos;
        }
        return newPos;
    }

    /**
     * Reloads every stored order into a fresh list. Each order is appended and notified one at a
     * time, so the observer runs once per order.
     */
    private void refreshData(){
        List<OrderData> unGroupedList = sqliteHelper.readAllOrderData();
        orderDataList = new ArrayList<>();
        for (OrderData newOrder : unGroupedList) {
            int pos = groupOrder(-1, newOrder);
            addOrderToList(pos, newOrder);
        }
    }

    /**
     * A negative position means the end of the list; any other position is kept. With three
     * orders, groupOrder(-1, o) gives 3 and groupOrder(1, o) gives 1.
     */
    public int groupOrder(int currPos, OrderData newOrder) {
        return currPos < 0 ? orderDataList.size() : currPos;
    }

    public void addOrderToList(int position, OrderData newOrder ){
        orderDataList.add(position, newOrder);
        // Fires onItemRangeInserted, which may show the "New Order" bubble.
        notifyItemInserted(position);
    }

    public void deleteOrder(int position){
        // The notify happens while the item is still in the list; the empty check below, made
        // after the remove, is what switches the fragment away from the empty list.
        notifyItemRemoved(position);
        orderDataList.remove(position);
        if(getItemCount() == 0) {
            orderListFragment.switchFrag();
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the card itself.
        return new OrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_card, parent, false));
    }

    /**
     * True when there is room for about two more cards below the last visible one.
     */
    private boolean isSpaceAvailable() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View lastItemView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
        // A null view (nothing laid out) counts as space. For example, with y = 1200, height = 300
        // and a 1920-pixel display, 1200 + 600 = 1800 < 1920 gives true.
        return lastItemView == null || (lastItemView.getY() + (lastItemView.getHeight() * 2)) < UiUtils.getDisplayMetrics(context).heightPixels;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position, List payloads) {
        // A partial update carries the new OrderData as its first payload. That object replaces
        // the list entry and rebinds the card, without showing the tutorial again.
        if(!payloads.isEmpty()) {
            OrderData orderData = (OrderData) payloads.get(0);
            orderDataList.set(position, orderData);
            bindHolder(holder, orderData);
        } else {
            // With no payload, the base implementation falls back to the full bind below.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        final OrderData orderData = orderDataList.get(position);
        bindHolder(holder, orderData);

        // The accept tutorial is anchored to this card's accept button, and only while an activity
        // is current.
        BasePresenterActivity baseActivity = RadagastApp.getInstance().getCurrentActivity();
        if (baseActivity != null) {
            Tutorials.showAcceptTut(baseActivity, holder.acceptBtnLayout);
        }
    }

    private void bindHolder(final OrderViewHolder orderHolder, final OrderData orderData) {
        if(orderData != null) {
            populateViewHolder(orderHolder, orderData);
            checkStatus(orderHolder, orderData);
            // The overlay covers modded, UNKNOWN and NOT_COLLECTED orders, and ALLOCATED orders that
            // timed out without reallocation. Any other order hides it, which a recycled holder
            // needs.
            if(orderData.isModded() || orderData.getOrderStatus() == OrderData.UNKNOWN || orderData.getOrderStatus() == OrderData.NOT_COLLECTED || (orderData.getOrderStatus() == OrderData.ALLOCATED && orderData.isOrderTimeout() && !orderData.isOrderReallocation())) {
                OrderUtils.showExternalOverlay(this, orderHolder, orderData);
            } else {
                orderHolder.externalModOverlay.setVisibility(View.GONE);
            }
        } else {
            Log.e(TAG, "onBindViewHolder: orderData is NULL" );
        }
    }

    private void populateViewHolder(final OrderViewHolder holder, @NonNull final OrderData orderData) {
        holder.orderId.setText(orderData.getOrderId());
        holder.orderTime.setText(orderData.getOrderTimeForDisplay());
        holder.sellerName.setText(orderData.getPickupData().getPickupName());
        holder.sellerAddress.setText(orderData.getPickupData().getPickupAddress());
        holder.deliveryAddress.setText(orderData.getDeliveryAddress());
        holder.orderAmount.setText(orderData.getOrderAmountForDisplay());
        holder.deliveryZone.setText(orderData.getOrderLocality());
    }

    private void checkStatus(final OrderViewHolder holder, final OrderData orderData) {

        // Unaccepted orders show the accept/decline buttons and may run a countdown. Accepted
        // orders hide the buttons, and the seller icon turns into a check mark once the order is
        // picked up.
        if (!orderData.isOrderAccepted()) {
            holder.buttonsContainer.setVisibility(View.VISIBLE);
            // Decline and the countdown exist only for orders that allow rejection. Otherwise the
            // timer is dropped and the button reads a plain "ACCEPT".
            if(orderData.isAllowedOrderRejection()) {
                holder.declineBtnLayout.setVisibility(View.VISIBLE);
                holder.orBubble.setVisibility(View.VISIBLE);
                holder.declineBtnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before opening the decline dialog, this prompts for duty status, stops
                        // the new-order alert sound and clears the new-order notification, which
                        // is the same sequence the accept click runs.
                        OrderUtils.checkAndPromptForDutyStatus((MainActivity) context);
                        RiderOrderAlertPlayer.stopOrderAlertLoop(RiderOrderAlertPlayer.newInstance(getContext()));
                        NotificationUtils.dismissNotification(ConstantKeys.NOTIFICATION_ID_NEW_ORDER);
                        Log.d(TAG, "clicked on decline button");
                        FailedEventDialogFragment failedEventDialogFragment = new FailedEventDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("orderId", orderData.getOrderId());
                        args.putInt("eventTypeId", FailedEventDialogFragment.KEY_TYPE_REJECTED);
                        args.putSerializable("orderDisplayData", orderData);
                        failedEventDialogFragment.setArguments(args);
                        // This request code must match the check in onActivityResult, or the
                        // decline result is ignored.
                        failedEventDialogFragment.setTargetFragment(orderListFragment, FailedEventDialogFragment.REQUEST_CODE_REJECT);
                        failedEventDialogFragment.show(((BasePresenterActivity) getContext()).getSupportFragmentManager(), FailedEventDialogFragment.class.getCanonicalName());
                        // Hides the bubble once the rider acts on an order.
                        orderListFragment.toggleBubbleVisibility(false, 0,"", true);
                        HashMap<String, String> event = new HashMap<>();
                        String timestamp = DateTimeUtils.currDateTimeInString();
                        Location currentLocation = LocationUtils.getLastLocation();
                        event.put("order_id",orderData.getOrderId());
                        event.put("time", timestamp);
                        // Without a last known fix, the event records "0.0" for both coordinates.
                        event.put("latitude", currentLocation != null ? Double.toString(currentLocation.getLatitude()) : "0.0");
                        event.put("longitude", currentLocation != null ? Double.toString(currentLocation.getLongitude()) : "0.0");
                        Analytics.triggerEvent("Decline", event, getContext());
                    }
                });
                // The countdown runs only while the order has a positive lifespan (in seconds),
                // has not timed out, and is neither CANCELLED nor RIDER_CHANGED.
                if(orderData.getOrderLifespan() > 0 && !orderData.isOrderTimeout() &&
                    orderData.getOrderStatus() != OrderData.CANCELLED && orderData.getOrderStatus() != OrderData.RIDER_CHANGED) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    long orderReceiveTime;
                    // If the receive time cannot be parsed, date stays at "now", so the elapsed
                    // time is about 0 and the timer gets the whole lifespan.
                    Date date = new Date();
                    try {
                        date = df.parse(orderData.getOrderReceiveTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    orderReceiveTime = date.getTime();
                    // For example, a lifespan of 120 s and an order received 45 s ago give
                    // elapsedTime 45 and remainingTime 75, so the timer runs for 75000 ms and
                    // ticks every second.
                    int elapsedTime = (int) (DateTimeUtils.getDifferenceBetweenTwoTimes(System.currentTimeMillis(), orderReceiveTime) / 1000);
                    final int remainingTime = orderData.getOrderLifespan() - elapsedTime;
                    // Rebinding a card whose order already has a timer starts no second one; the
                    // running timer finds the current card through shownHolder.
                    if(!countdownMap.containsKey(orderData.getOrderId())) {
                        countdownMap.put(orderData.getOrderId(), new CountDownTimer(remainingTime * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Writes to the card now showing this order, which may not be the
                                // card it started on. Used for formatting digit to be in 2 digits only
                                OrderViewHolder shown = shownHolder(holder, orderData.getOrderId());
                                if(shown != null && shown.acceptBtnLayout != null) {
                                    // Hours are dropped. 125000 ms gives 125 s and shows "02:05";
                                    // 3725 s would also show "02:05".
                                    long time = millisUntilFinished / 1000;
                                    long minutes = (time % 3600) / 60;
                                    long seconds = time % 60;
                                    String timeString = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
                                    shown.acceptBtnTv.setText("Accept in " + timeString);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Re-reads the order from the database, because the captured
                                // orderData may be older. If the row is gone or has no valid id,
                                // nothing happens, nor when it has already timed out. Otherwise the
                                // order is marked timed out, modded and source 1, and saved in the
                                // DB and the list before the overlay is shown on the card now
                                // showing it and the timeout is uploaded.
                                OrderData orderDataFromDb = sqliteHelper.readOrderData(orderData.getOrderId());
                                if(orderDataFromDb!=null && StringUtils.isValidString(orderDataFromDb.getOrderId()) && !orderDataFromDb.isOrderTimeout()) {
                                    orderDataFromDb.setOrderTimeout(true);
                                    orderDataFromDb.setOrderStatusSource(OrderData.SOURCE_APP);
                                    orderDataFromDb.setIsModded(true);
                                    sqliteHelper.updateOrderData(orderDataFromDb);
                                    removeFailedEventDialogFragment();
                                    // A result of -1 leaves the list unchanged; the database row
                                    // has already been updated.
                                    int listPos = orderDataList.indexOf(orderDataFromDb);
                                    if (listPos >= 0) {
                                        orderDataList.set(listPos, orderDataFromDb);
                                    }
                                    OrderViewHolder shown = shownHolder(holder, orderDataFromDb.getOrderId());
                                    if (shown != null) {
                                        OrderUtils.showExternalOverlay(OrderAdapter.this, shown, orderDataFromDb);
                                    }
                                    orderListFragment.uploadOrderTimeout(orderDataFromDb);
                                }
                            }
                        }.start());
                        // For an order that has already expired, onFinish is called at once. The
                        // timed-out check on the database row keeps a repeated call from marking
                        // or uploading the order again.
                        if (remainingTime <= 0)
                            countdownMap.get(orderData.getOrderId()).onFinish();
                    }
                } else {
                    // No countdown applies here, so any running timer is stopped, the label is
                    // reset, and an open decline dialog is closed, since the order can no longer
                    // be declined on time.
                    removeCountdownTimer(orderData);
                    holder.acceptBtnTv.setText("ACCEPT");
                    removeFailedEventDialogFragment();
                }
            } else {
                removeCountdownTimer(orderData);
                holder.acceptBtnTv.setText("ACCEPT");
                holder.declineBtnLayout.setVisibility(View.GONE);
            }
            // Accept passes null data with ACCEPTED_BY_RIDER and this card's holder, so the
            // fragment can update this card directly.
            holder.acceptBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "clicked on accepted button");
                    OrderUtils.checkAndPromptForDutyStatus((MainActivity) context);
                    RiderOrderAlertPlayer.stopOrderAlertLoop(RiderOrderAlertPlayer.newInstance(getContext()));
                    NotificationUtils.dismissNotification(ConstantKeys.NOTIFICATION_ID_NEW_ORDER);
                    orderListFragment.handleAcceptButtonClick(null, OrderData.ACCEPTED_BY_RIDER, OrderAdapter.this, orderData, holder);
                    orderListFragment.toggleBubbleVisibility(false, 0, "", true);
                }
            });
            holder.sellerIcon.setImageResource(R.drawable.ic_circle_seller);
        } else if (!orderData.isOrderPickedUp()) {
            removeCountdownTimer(orderData);
            holder.buttonsContainer.setVisibility(View.GONE);
            holder.sellerIcon.setImageResource(R.drawable.ic_circle_seller);
        } else if(!orderData.isOrderDelivered()) {
            holder.buttonsContainer.setVisibility(View.GONE);
            removeCountdownTimer(orderData);
            holder.sellerIcon.setImageResource(R.drawable.ic_check_circle_36dp);
        } else {
            // Delivered orders only lose their timer; the holder's buttons and icon are left as
            // they were.
            removeCountdownTimer(orderData);
        }

    }

    private void removeFailedEventDialogFragment() {
        // The dialog is found by the same tag used when showing it. It is dismissed only while it
        // is showing and the fragment and current activity are still there.
        final DialogFragment declineOptionsDialogFragment = (DialogFragment) ((BasePresenterActivity)getContext()).getSupportFragmentManager().findFragmentByTag(FailedEventDialogFragment.class.getCanonicalName());
        if (declineOptionsDialogFragment != null && declineOptionsDialogFragment.getDialog() != null && declineOptionsDialogFragment.getDialog().isShowing() && context != null && orderListFragment.isAdded() && ((RadagastApp) context.getApplicationContext()).getCurrentActivity() != null) {
            ((RadagastApp) context.getApplicationContext()).getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Allowing state loss lets the dismissal go through even after the activity
                    // has saved its state.
                    declineOptionsDialogFragment.dismissAllowingStateLoss();
                }
            });
        }
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public int getItemCount() {
        return orderDataList.size();
    }

    /**
     * Holds one card's views. Its click opens the pickup or drop screen for the order at its
     * current adapter position.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView orderId;
        TextView orderTime;
        TextView sellerName;
        ImageView sellerIcon;
        TextView sellerAddress;
        TextView deliveryZone;
        TextView deliveryAddress;
        TextView orderAmount;
        RelativeLayout buttonsContainer;
        LinearLayout acceptBtnLayout;
        LinearLayout declineBtnLayout;
        TextView orBubble;
        public RelativeLayout externalModOverlay;
        public Button dismissOverlayBtn;
        public Button dismissCardBtn;
        public View overlayBackground;
        public TextView overlayText;
        public TextView modOrderId;
        public TextView modOrderTime;
        TextView acceptBtnTv;

        private OrderViewHolder(View v) {
            super(v);
            orderId = v.findViewById(R.id.order_id);
            orderTime = v.findViewById(R.id.order_time);

            // Set SellerName in Bold Face
            sellerName = v.findViewById(R.id.seller_name);
            sellerName.setTypeface(sellerName.getTypeface(), Typeface.BOLD);
            sellerIcon = v.findViewById(R.id.icon_seller);
            sellerAddress = v.findViewById(R.id.seller_address);

            // Set Zone in Bold Face
            deliveryZone = v.findViewById(R.id.delivery_zone);
            deliveryZone.setTypeface(deliveryZone.getTypeface(), Typeface.BOLD);
            deliveryAddress = v.findViewById(R.id.customer_address);

            // Set Order Amount in Bold Face
            orderAmount=v.findViewById(R.id.order_amount);
            orderAmount.setTypeface(orderAmount.getTypeface(), Typeface.BOLD);
            buttonsContainer = itemView.findViewById(R.id.relativeLayout_buttonsContainer);
            acceptBtnLayout = itemView.findViewById(R.id.linearLayout_acceptBtn);
            declineBtnLayout = itemView.findViewById(R.id.linearLayout_declineBtn);
            orBubble = itemView.findViewById(R.id.tv_orBubble);
            externalModOverlay = itemView.findViewById(R.id.external_mod_layout);
            dismissOverlayBtn = itemView.findViewById(R.id.dismiss_order_overlay);
            dismissCardBtn = itemView.findViewById(R.id.dismiss_order_termination_notification);
            overlayBackground = itemView.findViewById(R.id.order_external_mod_background);
            overlayText = itemView.findViewById(R.id.txt_order_mod_notification);
            modOrderId = itemView.findViewById(R.id.order_id_for_external_mod);
            modOrderTime = itemView.findViewById(R.id.order_time_for_external_mod);

            // The countdown label is looked up inside the accept button's layout.
            acceptBtnTv = acceptBtnLayout.findViewById(R.id.tv_accept);
            // Buttons start hidden; checkStatus shows them only for unaccepted orders.
            buttonsContainer.setVisibility(View.GONE);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    // getAdapterPosition returns -1 while the card has no position (for example,
                    // during removal), and such clicks are ignored.
                    if (position >= 0) {
                        OrderData orderData = orderDataList.get(position);

                        // Accepted and not picked up opens PickupFragment; picked up and not
                        // delivered opens DropFragment. Unaccepted or delivered orders open
                        // nothing.
                        if (orderData.isOrderAccepted()) {
                            if (!orderData.isOrderPickedUp()) {
                                orderListFragment.openOrder(PickupFragment.newInstance(orderData.getOrderId(), position));
                            } else if(!orderData.isOrderDelivered()) {
                                orderListFragment.openOrder(DropFragment.newInstance(orderData.getOrderId(), position));
                            }
                        }
                    }
                }
            });

        }

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the decline dialog's result: REQUEST_CODE_REJECT with RESULT_FIRST_USER and
        // an "event_type_id" extra. Anything else is ignored.
        if(requestCode==FailedEventDialogFragment.REQUEST_CODE_REJECT && resultCode==Activity.RESULT_FIRST_USER && data!=null && data.hasExtra("event_type_id")){
            String eventId = data.getStringExtra("event_type_id");
            String eventRemarks = data.getStringExtra("event_remarks");

            String[] dataValue = {eventId, eventRemarks};

            String orderId = data.getStringExtra("order_id");
            int pos = -1;
            // Finds the declined order by id, because its position may have changed while the
            // dialog was open.
            for(int i=0; i< getOrderDataList().size(); i++){
                OrderData orderData = getOrderDataList().get(i);
                if(orderData.getOrderId().equals(orderId)){
                    pos = i;
                    break;
                }
            }
            if(pos >= 0) {
                // The holder is null when the order's card is not laid out, and
                // handleAcceptButtonClick accepts that.
                orderListFragment.handleAcceptButtonClick(dataValue, OrderData.REJECTED_ORDER, this, getOrderDataList().get(pos), (OrderViewHolder)recyclerView.findViewHolderForAdapterPosition(pos));
            }
        }
        // Always reports false, even after handling the decline.
        return false;
    }

    /**
     * The laid-out card now showing the order, else the given card while it still shows it, else
     * null.
     */
    private OrderViewHolder shownHolder(OrderViewHolder holder, String orderId) {
        // Cards are matched by the order id text that populateViewHolder writes, so a recycled
        // card counts as showing whichever order it was last bound to.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            OrderViewHolder shown = (OrderViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (orderId.equals(shown.orderId.getText().toString())) {
                return shown;
            }
        }
        return orderId.equals(holder.orderId.getText().toString()) ? holder : null;
    }

    private void removeCountdownTimer(OrderData orderData) {
        if(countdownMap.containsKey(orderData.getOrderId())) {
            // The timer is cancelled before removal so it stops ticking and never reaches
            // onFinish; an order id with no timer is a no-op.
            countdownMap.get(orderData.getOrderId()).cancel();
            countdownMap.remove(orderData.getOrderId());
        }
    }
}

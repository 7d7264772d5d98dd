package in.miberel.radagast.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.db.SqliteHelper;
import in.miberel.radagast.event_doms.NewOrderEvent;
import in.miberel.radagast.event_doms.OrderModEvent;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.BaseView;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.notifications.AppNotifData;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.orders.OrderAdapter;
import in.miberel.radagast.orders.OrderListFragment;
import in.miberel.radagast.orders.RiderOrderAlertPlayer;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.orders.doms.OrderStagingData;
import in.miberel.radagast.orders.doms.SingleOrderDataFromServer;
import in.miberel.radagast.rider_alert_dialog.RiderAlertDialog;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no fields; all state these static methods touch lives in the DbSingleton database,
 * SharedPrefs, the app's network wrapper, the adapters and views passed in, and the default
 * EventBus.
 */
public class OrderUtils {

    /***
     * Function to determine whether the order is :
     * a brand new order -> notify as new order
     * an existing order mod -> notify as order mod
     * a revocation of order mod -> modify staging table entries
     *
     * @param context
     * @param displayOrderData
     * @param orderStatusSource
     */
    public static void createOrUpdateOrderInApp(Context context, OrderData displayOrderData,
                                                String orderStatusSource) {
        SqliteHelper db = DbSingleton.getInstance();
        String orderId = displayOrderData.getOrderId();
        // Both presence checks are made once, before any branch, so each decision below rests on
        // the tables as they were on entry and the deletions that follow do not re-check them.
        boolean orderFoundInDisplayTable = db.isOrderPresentInDisplayTable(orderId);
        boolean orderFoundInStagingTable = db.isOrderPresentInStagingTable(orderId);
        // An order in both tables, or in neither with status CANCELLED or RIDER_CHANGED, matches
        // none of the three branches and the call changes nothing.
        if (!orderFoundInDisplayTable && !orderFoundInStagingTable
                && displayOrderData.getOrderStatus() != OrderData.CANCELLED
                && displayOrderData.getOrderStatus() != OrderData.RIDER_CHANGED) {
            /***
             * Case :
             * order present in neither table
             * and not with status 302 or 100
             * => brand new order update
             */
            notifyAppForNewOrder(context, displayOrderData, orderStatusSource);
        } else if (orderFoundInDisplayTable && !orderFoundInStagingTable) {
            /***
             * Case :
             * existing order and no entries in staging table
             * => order mod recognized
             */
            notifyAppForOrderMod(context, displayOrderData, orderStatusSource);
        } else if (!orderFoundInDisplayTable && orderFoundInStagingTable) {
            /***
             * Case :
             * order not present in display table, only present in staging table
             */
            int orderStatus = displayOrderData.getOrderStatus();
            // A staging-only order with any other status, such as ACCEPTED_BY_RIDER or ALLOCATED
            // without the reallocation flag, matches neither inner branch and its staging row is
            // left in place.
            if (orderStatus == OrderData.ALLOCATED
                    && displayOrderData.isOrderReallocation()) {
                /***
                 * The order has been mentioned to be re-allocated
                 * drop it from staging and notify it as a new order
                 */
                db.deleteOrderStagingData(orderId);
                // The staging row is removed before notifying, so a later call for the same id no
                // longer finds the order in staging.
                notifyAppForNewOrder(context, displayOrderData, orderStatusSource);
            } else if (orderStatus == OrderData.CANCELLED
                    || orderStatus == OrderData.RIDER_CHANGED) {
                /***
                 * Order to be immediately removed from the staging table without any notification
                 */
                db.deleteOrderStagingData(orderId);
            }
        }
    }

    /**
     * Shows the new-order notification and hands the order to the running UI or to a freshly
     * started MainActivity; orderStatusSource is accepted here but not passed on.
     */
    private static void notifyAppForNewOrder(Context context, OrderData displayOrderData,
                                             String orderStatusSource) {
        // Only ALLOCATED orders are announced; a brand new order arriving with any other status
        // gets neither a notification nor an event.
        if (displayOrderData.getOrderStatus() == OrderData.ALLOCATED) {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            AppNotifData radagastNotifData = new AppNotifData();
            // NEW_TASK is needed to start an activity from a context that is not an activity, and
            // CLEAR_TASK, which only takes effect together with NEW_TASK, clears the existing task
            // before MainActivity starts.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            radagastNotifData.setNotificationTitle("New Order");
            radagastNotifData.setNotificationMessage("You have received a new order!");
            radagastNotifData.setNotificationId(ConstantKeys.NOTIFICATION_ID_NEW_ORDER);
            radagastNotifData.setNotificationIntent(notificationIntent);
            radagastNotifData.setNotificationSound(null);
            radagastNotifData.setIsAutoCancelable(true);
            radagastNotifData.setIsUserDismissable(true);
            NotificationUtils.makeBigNotification(radagastNotifData);
            // When no NewOrderEvent subscriber is registered, MainActivity is restarted with the
            // order stored under the NEW_ORDER_DATA string key; a registered subscriber gets the
            // order without any restart.
            if (!EventBus.getDefault().hasSubscriberForEvent(NewOrderEvent.class)) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                String intentExtra = context.getString(R.string.NEW_ORDER_DATA);
                intent.putExtra(intentExtra, displayOrderData);
                context.startActivity(intent);
            } else {
                UtilityMethods.sendEventInEventBus(new NewOrderEvent(displayOrderData));
            }
        }
    }

    /**
     * Announces a change to an order already on display; unlike the new-order path there is no
     * status check, so every status reaching here produces a notification.
     */
    private static void notifyAppForOrderMod(Context context, OrderData displayOrderData,
                                             String orderStatusSource) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        AppNotifData radagastNotifData = new AppNotifData();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The message is part A, a space, the pickup name in upper case, a space, then part B, so
        // a pickup named Cafe One appears as CAFE ONE; getPickupData() and its name must be
        // non-null, since toUpperCase is called on it directly.
        radagastNotifData.setNotificationTitle(StringUtils.getTextFromStringResource(R.string.order_mod_header));
        radagastNotifData.setNotificationMessage(StringUtils.getTextFromStringResource(R.string.order_mod_message_part_a) +
                " " + displayOrderData.getPickupData().getPickupName().toUpperCase() + " "
                + StringUtils.getTextFromStringResource(R.string.order_mod_message_part_b));
        // Fixed id, cleared together with NOTIFICATION_ID_NEW_ORDER when the overlay is dismissed.
        radagastNotifData.setNotificationId(ConstantKeys.NOTIFICATION_ID_ORDER_MOD);
        radagastNotifData.setNotificationIntent(notificationIntent);
        radagastNotifData.setNotificationSound(null);
        radagastNotifData.setIsAutoCancelable(true);
        radagastNotifData.setIsUserDismissable(true);
        NotificationUtils.makeBigNotification(radagastNotifData);
        // As in the new-order path: with no OrderModEvent subscriber registered, MainActivity is
        // started with the order as an extra. Otherwise the event is posted to the live subscriber.
        if (!EventBus.getDefault().hasSubscriberForEvent(OrderModEvent.class)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            String intentExtra = context.getString(R.string.ORDER_MOD_DATA);
            intent.putExtra(intentExtra, displayOrderData);
            // Unlike the new-order path, the source string also travels as an extra, under the
            // ORDER_SOURCE_INTENT key.
            String intentSourceExtra = context.getString(R.string.ORDER_SOURCE_INTENT);
            intent.putExtra(intentSourceExtra, orderStatusSource);
            context.startActivity(intent);
        } else {
            UtilityMethods.sendEventInEventBus(new OrderModEvent(displayOrderData));
        }
    }

    /**
     * Writes the order into the display table using the same presence cases as
     * createOrUpdateOrderInApp, after stamping it with the given source.
     */
    public static void saveOrderInDb(OrderData orderData, int orderStatusSource) {
        /*** Saves order changes in the db*/
        orderData.setOrderStatusSource(orderStatusSource);
        // The slot list is stored as its JSON text in slotTime; when the list is null or empty,
        // slotTime keeps whatever value the order already had.
        if (orderData.getSlot() != null && !orderData.getSlot().isEmpty() &&
                orderData.getSlot().size() > 0) {
            Gson gson = new Gson();
            String jsonValue = gson.toJson(orderData.getSlot());
            orderData.setSlotTime(jsonValue);
        }

        // The fence flag is copied from the stored row so that an update arriving from outside
        // does not reset a flag set on the device.
        if (DbSingleton.getInstance().readOrderData(orderData.getOrderId()) != null) {
            orderData.setFenceFlag(DbSingleton.getInstance().readOrderData(orderData.getOrderId()).getFenceFlag());
        }

        // The first two cases both call createOrderData, once for an order in neither table and
        // once for one already on display; an order found only in staging is written only when it
        // is ALLOCATED and flagged for reallocation.
        if (DbSingleton.getInstance().readOrderData(orderData.getOrderId()) == null &&
                DbSingleton.getInstance().readOrderStagingData(orderData.getOrderId()) == null) {
            DbSingleton.getInstance().createOrderData(orderData);
        } else if (DbSingleton.getInstance().readOrderData(orderData.getOrderId()) != null &&
                DbSingleton.getInstance().readOrderStagingData(orderData.getOrderId()) == null) {
            // The stored timeout flag is kept for the same reason as the fence flag, so an order
            // already marked as timed out stays marked.
            orderData.setOrderTimeout(DbSingleton.getInstance().readOrderData(orderData.getOrderId()).isOrderTimeout());
            DbSingleton.getInstance().createOrderData(orderData);
        } else if (DbSingleton.getInstance().readOrderData(orderData.getOrderId()) == null &&
                DbSingleton.getInstance().readOrderStagingData(orderData.getOrderId()) != null) {
            if (orderData.getOrderStatus() == OrderData.ALLOCATED
                    && orderData.isOrderReallocation()) {
                /***
                 * The order has been mentioned to be re-allocated
                 * move it from staging to the main display table
                 */
                DbSingleton.getInstance().deleteOrderStagingData(orderData.getOrderId());
                // The staging row is deleted before the display row is created, leaving the order
                // in exactly one table.
                DbSingleton.getInstance().createOrderData(orderData);
            }
        } else if (DbSingleton.getInstance().readOrderData(orderData.getOrderId()) != null &&
                DbSingleton.getInstance().readOrderStagingData(orderData.getOrderId()) != null) {
        }
    }

    /***
     * shows the overlay on an order card for the status the order has on the server,
     * with a button to acknowledge it or to remove the order
     */
    public static void showExternalOverlay(final OrderAdapter orderRecyclerAdapter,
                                           final OrderAdapter.OrderViewHolder holder, final OrderData orderDisplayData) {
        // Every branch except the quiet ALLOCATED case sets both statusOverlayMessageId and
        // dismissOnClickListener, which the shared tail below requires.
        int modOrderStatus;
        int statusOverlayMessageId;
        View.OnClickListener dismissOnClickListener;
        modOrderStatus = orderDisplayData.getOrderStatus();
        Log.i("Order status", "" + modOrderStatus);
        // Final copy of the status that the anonymous click listeners capture and pass on as the
        // status to store.
        final int storedOrderStatus = modOrderStatus;

        // Both buttons are hidden first because the holder may be reused from an earlier order;
        // each branch then shows just one of them.
        holder.dismissOverlayBtn.setVisibility(View.GONE);
        holder.dismissCardBtn.setVisibility(View.GONE);

        // Two groups follow: ACCEPTED_BY_RIDER and PICKED_UP_BY_RIDER get a teal overlay whose
        // button only acknowledges the status and keeps the card, while every other status gets a
        // dark red overlay whose button removes the order.
        if (modOrderStatus == OrderData.ACCEPTED_BY_RIDER) {
            /***
             * "Order marked already accepted on server"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.teal));
            holder.dismissOverlayBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_already_accepted_on_server;
            // Acknowledging stores the server status on the order and hides the overlay, leaving
            // the card in the list.
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOrderModNotification(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.PICKED_UP_BY_RIDER) {
            /***
             * "Order marked already collected on server"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.teal));
            holder.dismissOverlayBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_already_collected_on_server;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOrderModNotification(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.DELIVERED_BY_RIDER) {
            /***
             * "Order marked already delivered on server"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_already_delivered_on_server;
            // Terminal status: the click stores the status, hides the overlay, then deletes the
            // order from the database and the list.
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.CANCELLED) {
            /***
             * "Order marked as cancelled on server"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_cancelled_on_server;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.REJECTED_ORDER) {
            /***
             * "Order marked as rejected on server"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_rejected_on_server;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.NO_RIDER_FOUND) {
            /***
             * "Order marked as having no rider on server"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_no_rider_on_server;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.RIDER_CHANGED) {
            /***
             * "Order reallocated to a different rider"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_rider_changed_on_server;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.NOT_COLLECTED) {
            /***
             * "Order marked not collected on server"
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_not_collected_on_server;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.UNDELIVERED) {
            /***
             * Shown with the rejected message
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.order_marked_rejected_on_server;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.UNKNOWN) {
            /***
             * The rider id is invalid
             */
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.invalid_order;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        } else if (modOrderStatus == OrderData.ALLOCATED) {
            /***
             * Order timed out without a reallocation
             * -> its data is kept in the staging table before removal
             */
            if (orderDisplayData.isOrderTimeout() && !orderDisplayData.isOrderReallocation()) {
                holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
                holder.dismissCardBtn.setVisibility(View.VISIBLE);
                statusOverlayMessageId = R.string.order_timeout;
                dismissOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the order is removed, a JSON copy of it is written to the staging
                        // table with source SOURCE_APP, so it ends up in staging only, the case
                        // createOrUpdateOrderInApp later handles by reallocation or deletion.
                        Gson gson = new Gson();
                        String orderInfo = gson.toJson(orderDisplayData);
                        OrderStagingData orderStagingData = new OrderStagingData();
                        orderStagingData.setOrderId(orderDisplayData.getOrderId());
                        orderStagingData.setOrderStatus(orderDisplayData.getOrderStatus());
                        orderStagingData.setOrderStatusSource(OrderData.SOURCE_APP);
                        orderStagingData.setOrderData(orderInfo);
                        DbSingleton.getInstance().createOrderStagingData(orderStagingData);
                        terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                                orderDisplayData, storedOrderStatus);
                    }
                };
            } else {
                // Returns before the overlay is made visible, so its visibility is left as it was
                // while both buttons stay hidden from the step above.
                return;
            }
        } else {
            // Any status not matched above, such as a value none of these constants hold, is shown
            // as an invalid order and can only be removed.
            holder.overlayBackground.setBackgroundColor(UiUtils.getColor(R.color.dark_red));
            holder.dismissCardBtn.setVisibility(View.VISIBLE);
            statusOverlayMessageId = R.string.invalid_order;
            dismissOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminateOrderLifeCycleOnClick(orderRecyclerAdapter, holder,
                            orderDisplayData, storedOrderStatus);
                }
            };
        }
        // Clears any click listener an earlier binding left on the overlay background.
        holder.overlayBackground.setOnClickListener(null);
        holder.externalModOverlay.setVisibility(View.VISIBLE);
        // The timed-out message gets the lifespan appended, so with a lifespan of 30 the text is
        // the order_timeout string, a space and "30 seconds"; Html.fromHtml renders any markup in
        // the string resource.
        if (modOrderStatus == OrderData.ALLOCATED && orderDisplayData.isOrderTimeout()
                && !orderDisplayData.isOrderReallocation()) {
            holder.overlayText.setText(Html.fromHtml(orderRecyclerAdapter.getContext()
                    .getString(statusOverlayMessageId) + " " + orderDisplayData.getOrderLifespan() + " seconds"));
        } else {
            holder.overlayText.setText(Html.fromHtml(orderRecyclerAdapter.getContext()
                    .getString(statusOverlayMessageId)));
        }
        holder.modOrderId.setText(orderDisplayData.getOrderId());
        holder.modOrderTime.setText(orderDisplayData.getOrderTimeForDisplay());
        // The same listener goes on both buttons; which one the rider can reach depends on the
        // visibility set in the chosen branch.
        holder.dismissOverlayBtn.setOnClickListener(dismissOnClickListener);
        holder.dismissCardBtn.setOnClickListener(dismissOnClickListener);
    }

    /***
     * Fetches the order from the server and applies its status,
     * or the invalid rider id status when the error body says so
     *
     * @param context
     * @param orderId
     * @param position
     */
    public static void handleStateTransitionFailure(final Context context, final String orderId,
                                                    final int position, final boolean isStateSaved,
                                                    final @Nullable Fragment fragment, final boolean backPression,
                                                    final @Nullable BaseView view) {
        /***
         * Getting single order data from server upon transition failure
         */
        Call<SingleOrderDataFromServer> getSingleOrderCall =
                RadagastApp.getInstance().getNetworkWrapperSingleton()
                        .getClient().getSingleOrderData(SharedPrefs.getInstance()
                                .getRiderId(), orderId);
        // The request is asynchronous; the stored order and the screen change only inside the
        // callback below.
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(getSingleOrderCall, view,
                true, new NetworkWrapperSingleton.NetworkCallback<SingleOrderDataFromServer>() {
                    @Override
                    public void onResponse(Call<SingleOrderDataFromServer> call,
                                           Response<SingleOrderDataFromServer> response) {
                        // On success getData() is checked but body() itself is taken as non-null;
                        // the order status from the server becomes the new stored status.
                        if (response.isSuccessful()) {
                            if (response.body().getData() != null) {
                                handleInvalidRiderIdOrSingleOrderResponse(context, orderId, position,
                                        isStateSaved, fragment, backPression,
                                        response.body().getData().getOrderStatus());
                            }
                        } else if (response.code() == 400) {
                            // Only a 400 whose error body carries the message "invalid rider id"
                            // is handled. It is mapped to status UNKNOWN, which showExternalOverlay
                            // renders as an invalid order. Other error codes change nothing.
                            if (response.errorBody() != null) {
                                try {
                                    // string() consumes the error body, so it is read once and
                                    // parsed straight into a ResponseBean; a parse or read error
                                    // is printed and the order is left unchanged.
                                    NetworkApis.ResponseBean errorBeanObject = (new Gson())
                                            .fromJson(response.errorBody().string(), NetworkApis.ResponseBean.class);
                                    // Comparing from the literal side keeps a null message from
                                    // throwing, and any other message leaves the order unchanged.
                                    if ("invalid rider id".equals(errorBeanObject.getMessage())) {
                                        /***
                                         * Invalid rider id received in body
                                         */
                                        handleInvalidRiderIdOrSingleOrderResponse(context, orderId, position,
                                                isStateSaved, fragment, backPression, OrderData.UNKNOWN);
                                    }
                                } catch (JsonSyntaxException | IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // A network failure leaves the stored order and the screen as they are.
                    @Override
                    public void onFailure(Call<SingleOrderDataFromServer> call, Throwable t) {
                    }
                });
    }

    /***
     * Called on the following cases :
     * -> rider id invalid case
     * -> single order data received from the server
     */
    public static void handleInvalidRiderIdOrSingleOrderResponse(Context context,
                                                                 String orderId,
                                                                 int position,
                                                                 boolean isStateSaved,
                                                                 @Nullable Fragment fragment,
                                                                 boolean backPression,
                                                                 int invalidOrderStatus) {
        // An invalid order id skips everything, including the back navigation below; context must
        // be a MainActivity, and a BasePresenterActivity when backPression is set, because it is
        // cast to both.
        if (StringUtils.isValidString(orderId)) {
            OrderData orderData = DbSingleton.getInstance().readOrderData(orderId);
            if (orderData != null) {
                /***
                 * Update the order status in DB
                 */
                orderData.setOrderStatus(invalidOrderStatus);
                // Marked as a server-side status so later code can tell it from a status set on
                // the device.
                orderData.setOrderStatusSource(OrderData.SOURCE_SERVER);
                if (StringUtils.isValidString(orderData.getOrderId())) {
                    DbSingleton.getInstance().updateOrderData(orderData);
                    // refreshOrderFromDb returns the position to notify, which may differ from the
                    // one passed in, so the returned value is used for notifyItemChanged.
                    position = ((MainActivity) context).getHyperlocalAdapter()
                            .refreshOrderFromDb(position, orderId);
                    ((MainActivity) context).getHyperlocalAdapter().notifyItemChanged(position);
                }
            } else {
                /***
                 * The concerned order doesn't exist
                 */
                ((MainActivity) context).getHyperlocalAdapter().deleteOrder(position);
            }
            // Back navigation runs only when backPression is set, whether the order was updated or
            // its card deleted.
            if (backPression) {
                // popBackStack is not allowed once the activity state is saved, and needs an
                // attached fragment; in any other case the list fragment is put in place with a
                // state-loss-tolerant commit instead.
                if (!isStateSaved && fragment != null && fragment.isAdded()) {
                    /***
                     * normal back pressed case
                     */
                    FragmentManager fragmentManager =
                            ((BasePresenterActivity) (context)).getSupportFragmentManager();
                    fragmentManager.popBackStack();
                } else {
                    switchToOrderFragment(context, fragment);
                }
            }
        }
    }

    /**
     * Replaces the given fragment, if any, with a fresh OrderListFragment in the main container.
     * commitAllowingStateLoss lets this run after state is saved, at the cost of losing the change
     * if the activity is restored from that state.
     */
    public static void switchToOrderFragment(Context context, Fragment fragment) {
        FragmentManager fragmentManager = ((BasePresenterActivity) (context)).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OrderListFragment orderListFragment = OrderListFragment.newInstance();
        // With a null fragment nothing is removed and the list fragment is simply added.
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // add rather than replace, so other fragments in the container stay; only the fragment
        // passed in is removed.
        fragmentTransaction.add(R.id.framelayout_fragcontainer, orderListFragment);
        fragmentTransaction.show(orderListFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /***
     * dismisses the order modification request message
     */
    private static void dismissOrderModNotification(final OrderAdapter hyperlocalAdapter,
                                                    final OrderAdapter.OrderViewHolder holder,
                                                    final OrderData orderDisplayData, int modOrderStatus) {
        // The adapter's context must be a MainActivity, since it is cast for the duty prompt.
        Context context = hyperlocalAdapter.getContext();
        // An off-duty rider is asked to go on duty before the acknowledgement is saved.
        checkAndPromptForDutyStatus((MainActivity) (context));
        NotificationUtils.dismissNotification(ConstantKeys.NOTIFICATION_ID_NEW_ORDER);
        NotificationUtils.dismissNotification(ConstantKeys.NOTIFICATION_ID_ORDER_MOD);
        // Stops the repeating order alert, so acknowledging or removing any overlay also silences
        // it.
        RiderOrderAlertPlayer.stopOrderAlertLoop(RiderOrderAlertPlayer.newInstance(context));
        // The stored row is read again so that its other fields are kept and only status, source
        // and the mod-button flag are changed.
        OrderData newOrderData = DbSingleton.getInstance().readOrderData(orderDisplayData.getOrderId());
        if (newOrderData != null) {
            newOrderData.setOrderStatus(modOrderStatus);
            newOrderData.setOrderStatusSource(OrderData.SOURCE_APP);
            newOrderData.setModBtnClicked(true);
            /***
             * save the acknowledged order status and the flag of the overlay being dismissed
             * in the db, and refresh the order card with the updated data
             */
            DbSingleton.getInstance().updateOrderData(newOrderData);
            // getAdapterPosition can be -1 when the holder is no longer bound; the order id is
            // passed as well, and the position returned is the one notified.
            int position = holder.getAdapterPosition();
            position = hyperlocalAdapter.refreshOrderFromDb(position, newOrderData.getOrderId());
            hyperlocalAdapter.notifyItemChanged(position);
        }
        // The overlay is hidden even when the order is no longer in the database.
        holder.externalModOverlay.setVisibility(View.GONE);
    }

    /***
     * dismisses the life-cycle when flow is terminated abnormally
     */
    private static void terminateOrderLifeCycleOnClick(final OrderAdapter orderRecyclerAdapter,
                                                       final OrderAdapter.OrderViewHolder holder,
                                                       final OrderData orderDisplayData,
                                                       int orderStatus) {
        /***
         * dismiss the mod overlay with the given status
         * remove the order from the db and the recycler view
         */
        dismissOrderModNotification(orderRecyclerAdapter, holder, orderDisplayData, orderStatus);
        // Order matters: the status is stored and the overlay hidden first, then removeOrder
        // deletes both the row and the card, so the stored status lasts only until that delete.
        removeOrder(orderRecyclerAdapter, orderDisplayData);
    }

    /***
     * removes the order from the list view completely
     * to be called upon terminal stops occurring in the flow, or abnormal dialog dismissal
     */
    private synchronized static void removeOrder(OrderAdapter orderRecyclerAdapter,
                                                 OrderData orderDisplayData) {
        // synchronized on the class, so two removals never interleave their lookup and delete on
        // the list.
        List<OrderData> orderDisplayDataList = orderRecyclerAdapter.getOrderDataList();
        // indexOf relies on OrderData equality; an order not found gives -1 and nothing is
        // deleted, neither the database row nor the card.
        int position = orderDisplayDataList.indexOf(orderDisplayData);
        /***
         * only delete when the order is in the list
         */
        if (position >= 0 && position < orderDisplayDataList.size()) {
            // The database row goes first, then the adapter entry at the index just found.
            DbSingleton.getInstance().deleteOrderData(orderDisplayData.getOrderId());
            orderRecyclerAdapter.deleteOrder(position);
        }
    }

    /***
     * utility method to check if a scrollview can be scrolled at all
     *
     * @param scrollView the scrollview in question
     * @return implying that the scrollview can scroll further or not
     */
    private static boolean canScroll(ScrollView scrollView) {
        // Compares the first child's height with the viewport's; a 1200 px child in an 800 px
        // ScrollView gives true, and before layout both are 0, giving false.
        View itemInView = scrollView.getChildAt(0);
        if (itemInView != null) {
            int measuredViewHeight = itemInView.getHeight();
            int scrollViewHeight = scrollView.getHeight();
            return (scrollViewHeight < measuredViewHeight);
        }
        return false;
    }

    /***
     * lets us add animation over the scroll view items
     *
     * @param scrollView the scrollview to animate
     */
    public static void setupAutoScrolling(final ScrollView scrollView) {

        // Heights are only known after layout, so the check waits for a global layout pass.
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // The demonstration runs once per view and only while the preference says
                        // the rider has not yet learned to scroll.
                        if (canScroll(scrollView) && !SharedPrefs.getInstance()
                                .hasLearnedScrolling()) {
                            /***
                             * scroll down once to demonstrate scrolling to the rider
                             */
                            SharedPrefs.getInstance().setHasLearnedScrolling(true);
                            ObjectAnimator objectAnimator = startScrolling(scrollView);
                            stopScrollingOnTouch(objectAnimator);
                        }
                        // The listener is removed after its first pass whether or not it scrolled,
                        // so content that grows later does not trigger it;
                        // removeOnGlobalLayoutListener exists from API 16, older releases use the
                        // earlier name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }

                    private void stopScrollingOnTouch(final ObjectAnimator objectAnimator) {
                        scrollView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Any touch down cancels the animation, and returning false lets
                                // the ScrollView handle the touch as usual.
                                if (event.getAction() == MotionEvent.ACTION_DOWN)
                                    objectAnimator.cancel();
                                return false;
                            }
                        });
                    }

                    private ObjectAnimator startScrolling(ScrollView scrollView) {
                        // Animates scrollY to the child's bottom over 3000 ms; ScrollView clamps
                        // the value to its maximum, so with a 1200 px child in an 800 px view the
                        // scroll stops at 400.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(scrollView, "scrollY",
                                scrollView.getChildAt(0).getBottom())
                                .setDuration(3000);
                        objectAnimator.start();
                        return objectAnimator;
                    }
                }
        );
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    public static void call(Context context, String phoneNumber) {
        Intent callIntent =
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(callIntent);
    }

    /**
     * Button and separator are shown or hidden together, and only when a last location exists and
     * hasLocation accepts the given coordinates.
     */
    public static void setupNavButton(final Context context, LinearLayout navButton,
                                      View separator, @Nullable final String lati,
                                      @Nullable final String longi, final String analyticsName) {
        Location location = LocationUtils.getLastLocation();
        if (location != null && LocationUtils.hasLocation(location, lati, longi)) {
            navButton.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startNavigation(analyticsName, context, lati, longi);
                }
            });
        } else {
            navButton.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
    }

    /**
     * Here the separator is the inverse of the button: shown when the button is hidden and hidden
     * when it is shown.
     */
    public static void setupCustomerNavButton(final Context context, LinearLayout navButton,
                                              View separator, final String lati, final String longi,
                                              final String analyticsName) {
        Location currentLocation = LocationUtils.getLastLocation();
        if (currentLocation != null && LocationUtils.hasLocation(currentLocation, lati, longi)) {
            navButton.setVisibility(View.VISIBLE);
            separator.setVisibility(View.GONE);
            navButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startNavigation(analyticsName, context, lati, longi);
                }
            });
        } else {
            navButton.setVisibility(View.GONE);
            separator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * lati and longi must parse as doubles; Double.parseDouble throws on null or non-numeric text,
     * and the analytics event has already fired by then.
     */
    public static void startNavigation(String analyticsName, Context context,
                                       String lati, String longi) {
        Location currentLocation = LocationUtils.getLastLocation();
        Analytics.triggerEvent(analyticsName, context);
        double latitude = Double.parseDouble(lati);
        double longitude = Double.parseDouble(longi);
        // A rider already at the destination gets a toast instead of directions.
        if (currentLocation != null &&
                LocationUtils.isUserAtLocation(currentLocation, latitude, longitude)) {
            Toast.makeText(context, "You are already at the location", Toast.LENGTH_SHORT).show();
        } else {
            // A missing last location, or coordinates hasLocation rejects, ends with a toast and
            // no navigation.
            if (currentLocation == null || !LocationUtils.hasLocation(currentLocation, lati, longi)) {
                Toast.makeText(context, "Insufficient location data for navigation", Toast.LENGTH_SHORT).show();
            } else {
                // The current position goes in as saddr and the destination as daddr, each written
                // as latitude, comma, longitude.
                String uri = "http://maps.google.com/maps?f=d&hl=en&saddr="
                        + currentLocation.getLatitude() + ","
                        + currentLocation.getLongitude() + "&daddr="
                        + latitude + "," + longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(uri));
                // The intent names the maps app's activity explicitly and is wrapped in a chooser
                // before starting.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(Intent.createChooser(intent, "Select an application"));
            }
        }
    }

    /***
     * Function to prompt the rider to go on duty when off duty.
     */
    public static void checkAndPromptForDutyStatus(MainActivity mainActivity) {
        // Does nothing while the rider is on duty; otherwise shows a dialog that cannot be
        // cancelled and has only a positive button, which puts the rider on duty.
        if (!SharedPrefs.getInstance().getIsRiderOnDuty()) {
            final RiderAlertDialog dutyPromptDialog = new RiderAlertDialog(mainActivity,
                    StringUtils.getTextFromStringResource(R.string.on_duty_message));
            dutyPromptDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    StringUtils.getTextFromStringResource(android.R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dutyPromptDialog.dismiss();
                            RiderLifecycleUtils.toggleDutyStatus(true, false);
                        }
                    });
            dutyPromptDialog.setCancelable(false);
            dutyPromptDialog.show();
        }
    }

}

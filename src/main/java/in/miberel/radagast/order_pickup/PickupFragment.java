/*
 * Shows the pickup screen for one order, loaded from the local database by the id passed in the
 * arguments. It fills in seller, customer, payment, weight and slot details, wires call and
 * navigation buttons, and sets up swipe buttons for "collected" and, when allowed, "not
 * collected". A swipe either uploads through the presenter directly or opens a dialog whose result
 * comes back in onActivityResult; the presenter then calls onCollectionResponse or
 * onCollectionFailure. On success, a collected order moves to DropFragment and a not-collected
 * order is deleted before returning to the list. For magic orders, a timeline bar and countdown
 * show time left to pickup and delivery once layout gives the bar its width.
 */
package in.miberel.radagast.order_pickup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import in.miberel.radagast.HomeFragment;
import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.event_doms.OrderModEvent;
import in.miberel.radagast.failed_event.FailedEventDialogFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.order_drop.DropFragment;
import in.miberel.radagast.orders.OrderListFragment;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.rider_alert_dialog.RiderAlertDialog;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.LocationUtils;
import in.miberel.radagast.utils.OrderUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;
import in.miberel.radagast.utils.UtilityMethods;
import in.miberel.radagast.widgets.SwipeButton;
import in.miberel.radagast.widgets.anim_button.MorphingButton;
import in.miberel.radagast.widgets.anim_button.SwipeButtonCustomItems;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the pickup contract's view: the presenter does the upload and reports back through
 * onCollectionResponse, onCollectionFailure, showSnackbar and showToast.
 */
public class PickupFragment extends HomeFragment<PickupContract.Presenter, PickupContract.View> implements PickupContract.View {

    private static final String TAG = "PickupFragment";
    private static final String ORDER_ID = "orderId";
    private static final String POSITION = "position";
    /**
     * Sent as the order status for a successful collection, and checked in onCollectionResponse
     * and onCollectionFailure to pick which button reacts; any other status is treated as the
     * not-collected path.
     */
    private static final int COLLECTED_SUCCESS = 4;
    /**
     * Collection type sent with a not-collected upload, whose order status is
     * OrderData.NOT_COLLECTED.
     */
    static final int COLLECTED_FAILURE = 5;
    /**
     * Collection type used after the COID dialog confirms; the order status sent with it is still
     * COLLECTED_SUCCESS.
     */
    private static final int COLLECTED_COID_VALIDATED = 7;


    private View rootView;
    private SwipeButton collectedBtn;
    private SwipeButton notCollectedBtn;
    private TextView coid;
    private TextView deliveryZone;

    private TextView orderTime;
    private TextView orderAmount;
    private TextView walletEligibility;
    private TextView orderWeight;
    private RelativeLayout orderWeightLayout;
    private TextView slotTimeValue;
    private TextView customerAddress;
    private TextView tvOrderId;
    private TextView sellerName;
    private TextView sellerAddress;

    private Call<CollectedResponseData> pickupCall;

    /**
     * Read from the arguments in onCreate and used for the database lookup, analytics, presenter
     * calls and the next fragment.
     */
    private String orderId;
    /**
     * Row index in the activity's hyperlocal adapter, used for notifyItemChanged, deleteOrder and
     * the next fragment.
     */
    private int position;

    /**
     * True between onSaveInstanceState and the next onResume; while true, back-stack pops are
     * avoided in favour of replace transactions or the order list.
     */
    private boolean isStateSaved;

    /**
     * Null when the order is missing from the database, in which case setupView never runs and
     * every view field stays null.
     */
    private OrderData orderDisplayData;
    private AppCompatImageView callSupport;
    /**
     * Morph counters: 1 means the next buttonMorph shows the loading state, 0 means it squares the
     * button back.
     */
    private int morphCounterNC = 1;
    private int morphCounterC = 1;
    /**
     * Button size captured on the first confirmed swipe, once layout has measured it;
     * morphToSquare reuses it as the target size.
     */
    private int animBtnW;
    private int animBtnH;
    private LinearLayout sellerNavBtn;
    private LinearLayout customerNavBtn;
    private View sellerSeparator;
    private View customerSeparator;
    private RelativeLayout slotLayout;

    private View callSeller;
    private View callCustomer;

    private LinearLayout layoutMagicTimelineKink;
    private ProgressBar pickupProgressBar;
    private View pickupEmptyView;
    private View deliverEmptyView;
    private TextView pickupTimeLeftTextView;
    private TextView deliveryTimeLeftTextView;
    /**
     * Created in setupMagicProgressBar and cancelled in onPause; the next onResume builds a new
     * one from the current time.
     */
    private CountDownTimer countDownTimer;

    private LinearLayout pickupKinkLayout;
    private RelativeLayout rootMagicLayout;

    /**
     * Assigned in onPresenterCreatedOrRestored; click handlers and processOrderCollection go
     * through it.
     */
    private PickupContract.Presenter presenter;


    /**
     * Arguments survive fragment recreation, so onCreate reads orderId and position back from them
     * rather than from constructor fields.
     */
    public static PickupFragment newInstance(String orderId, int position) {
        PickupFragment fragment = new PickupFragment();

        Bundle pickupBundle = new Bundle();
        pickupBundle.putString(ORDER_ID, orderId);
        pickupBundle.putInt(POSITION, position);
        fragment.setArguments(pickupBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance always sets arguments; orderId must be in place here because onCreateView
        // uses it for the database read.
        if (getArguments() != null) {
            orderId = getArguments().getString(ORDER_ID);
            position = getArguments().getInt(POSITION);
            isStateSaved = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pickup, container, false);
        setToolbarTitle("Pickup");

        ScrollView scrollView = rootView.findViewById(R.id.scroll_view_pickup);
        // The order is read again each time the view is created, so the screen reflects the stored
        // state rather than a cached copy.
        orderDisplayData = DbSingleton.getInstance().readOrderData(orderId);
        // setupView must run before populateView, which writes into the views it finds.
        if (orderDisplayData != null) {

            setupView();
            populateView();
            OrderUtils.setupAutoScrolling(scrollView);
        } else {
            // With no stored order the screen cannot be built, so the event is logged and the
            // order list is shown instead.
            Crashlytics.log("PickupFragment started but order not present in Db");
            OrderUtils.switchToOrderFragment(getContext(), PickupFragment.this);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, fragment transactions are allowed again.
        isStateSaved = false;
        // Without the order, setupView never ran and the order list is already on its way.
        if (orderDisplayData == null) {
            return;
        }
        // The kink layout has no width until it is laid out, so the timeline is sized from a
        // one-time global layout callback; it is registered on every resume, which also rebuilds
        // the countdown that onPause cancelled.
        pickupKinkLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older devices need the
                        // deprecated name. Removing the listener first keeps the timeline from
                        // being rebuilt on each later layout pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            pickupKinkLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            pickupKinkLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        int layoutWidth = pickupKinkLayout.getWidth();
                        setupMagicProgressBar(layoutWidth);
                    }
                });
    }

    /**
     * Only looks up and styles views; the not-collected button and call support views are looked
     * up later in populateView, and only when the order enables them.
     */
    private void setupView() {
        tvOrderId = rootView.findViewById(R.id.order_id);
        tvOrderId.setTypeface(tvOrderId.getTypeface(), Typeface.BOLD);
        orderTime = rootView.findViewById(R.id.order_time_value);
        sellerName = rootView.findViewById(R.id.seller_name);
        sellerName.setTypeface(sellerName.getTypeface(), Typeface.BOLD);
        coid = rootView.findViewById(R.id.coid);
        sellerAddress = rootView.findViewById(R.id.seller_address);
        deliveryZone = rootView.findViewById(R.id.delivery_zone);
        deliveryZone.setTypeface(deliveryZone.getTypeface(), Typeface.BOLD);
        customerAddress = rootView.findViewById(R.id.customer_address);
        orderAmount = rootView.findViewById(R.id.order_amount);
        orderAmount.setTypeface(orderAmount.getTypeface(), Typeface.BOLD);
        walletEligibility = rootView.findViewById(R.id.wallet_eligibility);
        orderWeight = rootView.findViewById(R.id.order_weight_value);
        orderWeightLayout = rootView.findViewById(R.id.order_weight_layout);
        slotTimeValue = rootView.findViewById(R.id.slot_time_value);
        collectedBtn = rootView.findViewById(R.id.btn_collected);
        collectedBtn.setBackgroundColor(UiUtils.getColor(R.color.collected_btn));
        sellerNavBtn = rootView.findViewById(R.id.layout_nav_seller);
        customerNavBtn = rootView.findViewById(R.id.layout_nav_customer);
        sellerSeparator = rootView.findViewById(R.id.separator_seller);
        customerSeparator = rootView.findViewById(R.id.separator_customer);
        slotLayout = rootView.findViewById(R.id.slot_layout);


        callSeller = rootView.findViewById(R.id.layout_call_seller);
        callCustomer = rootView.findViewById(R.id.layout_call_customer);

        layoutMagicTimelineKink = rootView.findViewById(R.id.layout_magic_timeline_kink);
        pickupProgressBar = rootView.findViewById(R.id.progress_bar_pickup);
        pickupEmptyView = rootView.findViewById(R.id.empty_view_pickup);
        deliverEmptyView = rootView.findViewById(R.id.empty_view_deliver);
        pickupTimeLeftTextView = rootView.findViewById(R.id.tv_pickup_time);
        deliveryTimeLeftTextView = rootView.findViewById(R.id.tv_delivery_time_left);
        pickupKinkLayout = rootView.findViewById(R.id.layout_pickup_kink);
        rootMagicLayout = rootView.findViewById(R.id.layout_magic);
    }

    private void populateView() {

        tvOrderId.setText(orderDisplayData.getOrderId());
        orderTime.setText(orderDisplayData.getOrderTimeForDisplay());
        sellerName.setText(orderDisplayData.getPickupData().getPickupName());

        // The COID is hidden for orders that need COID validation, and otherwise shown only when
        // the stored value is a valid string.
        if (orderDisplayData.isCoidValidation()) {
            coid.setVisibility(View.GONE);
        } else if (StringUtils.isValidString(orderDisplayData.getOrderCOID())) {
            coid.setVisibility(View.VISIBLE);
            coid.setText(orderDisplayData.getOrderCOID());
        } else {
            coid.setVisibility(View.GONE);
        }

        // Only payment mode "1" touches the wallet notice: eligibility 1 shows it in green, any
        // other value hides it. For other modes the view keeps its layout visibility.
        if (orderDisplayData.getOrderPaymentMode().equalsIgnoreCase("1")) {
            if (orderDisplayData.getWalletEligibility() == 1) {
                walletEligibility.setVisibility(View.VISIBLE);
                walletEligibility.setText("Don't deposit amount at the outlet");
                walletEligibility.setTextColor(Color.parseColor("#006400"));

            } else {
                walletEligibility.setVisibility(View.GONE);
            }
        }

        // Only a weight of exactly 0 hides the row; a weight of 2.5 shows as "2.5Kg".
        if (orderDisplayData.getOrderWeight() != 0.0f) {
            orderWeightLayout.setVisibility(View.VISIBLE);
            orderWeight.setText(orderDisplayData.getOrderWeight() + "Kg");
        } else {
            orderWeightLayout.setVisibility(View.GONE);
        }
        // The slot is stored as a JSON array of strings; the first two entries are start and end
        // in server format, each reformatted to hh:mm a, so a start of 14:30:00 shows as 02:30 PM.
        if (StringUtils.isValidString(orderDisplayData.getSlotTime())) {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<String> slotTimeValues = gson.fromJson(orderDisplayData.getSlotTime(), listType);
            // slot needs both a start and an end time
            if (slotTimeValues.size() > 1) {
                slotLayout.setVisibility(View.VISIBLE);
                slotTimeValue.setText("Slot Time: " +
                        DateTimeUtils.stringifyDateTimeFromServer(slotTimeValues.get(0), "yyyy-MM-dd HH:mm:ss", "hh:mm a") +
                        " - " + DateTimeUtils.stringifyDateTimeFromServer(slotTimeValues.get(1), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
            } else
                slotLayout.setVisibility(View.GONE);

        } else
            slotLayout.setVisibility(View.GONE);

        sellerAddress.setText(orderDisplayData.getPickupData().getPickupAddress());
        deliveryZone.setText(orderDisplayData.getOrderLocality());
        customerAddress.setText(orderDisplayData.getDeliveryAddress());
        orderAmount.setText(orderDisplayData.getOrderAmountForDisplay());

        // if order is coid type then show different collect text.
        if (orderDisplayData.isCoidValidation()) {
            collectedBtn.setText(getText(R.string.swipe_collect_coid));
        } else {
            collectedBtn.setText(getText(R.string.swipe_collect));
        }


        // On confirm, the button size is captured once, buttonMorph moves morphCounterC from 1 to
        // 0 and shows loading, and handleCollectedBtnClick starts the upload or the COID dialog.
        SwipeButtonCustomItems collectedSwipeItems = new SwipeButtonCustomItems() {
            @Override
            public void onSwipeConfirm() {
                if(animBtnH==0)
                    animBtnH = collectedBtn.getHeight();
                if(animBtnW==0)
                    animBtnW = collectedBtn.getWidth();
                buttonMorph(collectedBtn, true);
                Log.d(TAG, "clicked on collected button");
                handleCollectedBtnClick();

                // For COID orders the dialog, not a network call, comes next, so the loading state
                // is undone at once; morphToSquare also puts morphCounterC back to 1.
                if(orderDisplayData.isCoidValidation()){
                    morphToSquare(collectedBtn, 0, true);
                }
            }
        }.setButtonPressText(StringUtils.getTextFromStringResource(R.string.swipe_collect))
                .setGradientColor1(0xff0173cc)
                .setGradientColor2(0xff01579b)
                .setGradientColor3(0xff01579b)
                .setPostConfirmationColor(0xff01579b);

        collectedBtn.setSwipeButtonCustomItems(collectedSwipeItems);

        // Logs an analytics event with rider and order id, then dials the stored pickup number.
        callSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Clicked on CALL SELLER btn");

                HashMap<String, String> seller_call = new HashMap<>();
                seller_call.put("rider_id", String.valueOf(SharedPrefs.getInstance().getRiderId()));
                seller_call.put("order_id", orderId);
                Analytics.triggerEvent("Call Seller", seller_call, getContext());

                OrderUtils.call(getContext(), orderDisplayData.getPickupData().getPickupPhoneNumber());
            }
        });

        callCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Clicked on CALL CUSTOMER btn");

                HashMap<String, String> customer_call = new HashMap<>();
                customer_call.put("rider_id", String.valueOf(SharedPrefs.getInstance().getRiderId()));
                customer_call.put("order_id", orderId);
                Analytics.triggerEvent("Call Customer", customer_call, getContext());

                // A virtual number stored after a successful collection is dialled directly;
                // without one, the presenter asks for a masked call.
                if (StringUtils.isValidString(orderDisplayData.getVirtualDeliveryPhoneNumber()))
                    OrderUtils.call(getContext(), orderDisplayData.getVirtualDeliveryPhoneNumber());
                else
                    presenter.callCustomerWithMasking(orderId);
            }
        });

        //Setup Nav buttons
        OrderUtils.setupNavButton(getContext(), sellerNavBtn, sellerSeparator,
                orderDisplayData.getPickupData().getPickupLatitude(),
                orderDisplayData.getPickupData().getPickupLongitude(), "Pickup Seller Nav Button");
        // Both nav buttons take the coordinates of their endpoint plus an analytics label that
        // tells them apart.
        OrderUtils.setupNavButton(getContext(), customerNavBtn, customerSeparator,
                orderDisplayData.getCustomerLat(), orderDisplayData.getCustomerLong(), "Pickup Customer Nav Button");

        // Call support views are looked up only when the order enables them, so callSupport stays
        // null otherwise.
        if (orderDisplayData.getIsCallSupportEnabled()) {
            callSupport = rootView.findViewById(R.id.ic_call_support);
            TextView tvCallSupport = rootView.findViewById(R.id.tv_call_support);
            View layoutCallSupport = rootView.findViewById(R.id.layout_call_support);
            layoutCallSupport.setVisibility(View.VISIBLE);
            tvCallSupport.setVisibility(View.VISIBLE);

            callSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.callCustomerCare(orderId);
                }
            });
        }

        // notCollectedBtn is only looked up here, so it is set only for orders that allow the
        // not-collected path.
        if (orderDisplayData.isAllowedNotCollected()) {
            notCollectedBtn = rootView.findViewById(R.id.btn_not_collected);
            notCollectedBtn.setBackgroundColor(UiUtils.getColor(R.color.delivered_btn));
            notCollectedBtn.setVisibility(View.VISIBLE);

            SwipeButtonCustomItems notCollectedSwipeItems = new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {
                    if(animBtnH==0)
                        animBtnH = notCollectedBtn.getHeight();
                    if(animBtnW==0)
                        animBtnW = notCollectedBtn.getWidth();
                    // Option to manually mark order as Not Collected here.
                    buttonMorph(notCollectedBtn, false);
                    // The dialog gets the order id, the not-collected event type and the full
                    // order; its choice comes back through the target fragment.
                    FailedEventDialogFragment failedEventDialogFragment = new FailedEventDialogFragment();
                    Bundle failedEventDialogBundle = new Bundle();
                    failedEventDialogBundle.putString(ORDER_ID, orderId);
                    failedEventDialogBundle.putInt("eventTypeId", FailedEventDialogFragment.KEY_TYPE_NOT_COLLECTED);
                    failedEventDialogBundle.putSerializable("orderDisplayData", orderDisplayData);
                    failedEventDialogFragment.setArguments(failedEventDialogBundle);
                    // REQUEST_CODE_NOT_COLLECTED must match the not-collected branch in onActivityResult,
                    // which reads event_type_id and event_remarks from the result.
                    failedEventDialogFragment.setTargetFragment(PickupFragment.this, FailedEventDialogFragment.REQUEST_CODE_NOT_COLLECTED);
                    // The context must be a BasePresenterActivity for the cast to succeed.
                    failedEventDialogFragment.show(((BasePresenterActivity) getContext()).getSupportFragmentManager(),
                            FailedEventDialogFragment.class.getCanonicalName());
                    // The button is squared right away, so cancelling the dialog leaves it ready
                    // to be swiped again.
                    morphToSquare(notCollectedBtn, 0, false);


                }
            }.setGradientColor1(0xff7d7c7c)
                    .setGradientColor2(0xff5e5e5e)
                    .setGradientColor3(0xff5e5e5e)
                    .setPostConfirmationColor(0xff5e5e5e)
                    .setActionConfirmText(getString(R.string.button_not_collected));


            notCollectedBtn.setSwipeButtonCustomItems(notCollectedSwipeItems);
        }
    }

    /**
     * Lays the magic-order timeline over one progress bar in milliseconds. The start is the
     * earlier of receive and schedule time. For example, with pickupInterval 20 min,
     * deliveryInterval 30 min and 12 min elapsed, total is 3,000,000 ms, progress is 720,000 ms,
     * pickup left is 480,000 ms and delivery left is 2,280,000 ms. Orders without magic params
     * hide the whole section.
     */
    private void setupMagicProgressBar(int pickupKinkLayoutWidth) {
        // Called from a layout callback that can fire after the fragment is detached, when
        // getContext and resources are no longer usable.
        if (isAdded()) {
            if (orderDisplayData.getMagicOrderParams() != null) {
                rootMagicLayout.setVisibility(View.VISIBLE);
                long currTime = System.currentTimeMillis();
                long magicPickupTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getMagicOrderParams().getMagicPickupTimestamp(),
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", true);

                long orderReceiveTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getOrderReceiveTime(),
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", false);

                long orderScheduleTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getOrderTime()
                        , "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", true);
                /**
                 * Progress Bar Start Time is the earlier of
                 * Order Schedule Time and Order Receive Time
                 */
                long progressBarStartTime;
                // Whichever of receive and schedule time is earlier starts the bar, so neither
                // stage begins before the bar does.
                if (orderScheduleTime > orderReceiveTime) {
                    progressBarStartTime = orderReceiveTime;
                } else {
                    progressBarStartTime = orderScheduleTime;
                }
                long pickupInterval = DateTimeUtils.getDifferenceBetweenTwoTimes(magicPickupTime, progressBarStartTime);


                long magicDeliveryTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getMagicOrderParams().getMagicDeliveryTimestamp(),
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", true);

                long deliveryInterval = DateTimeUtils.getDifferenceBetweenTwoTimes(magicDeliveryTime, magicPickupTime);
                long totalInterval = pickupInterval + deliveryInterval;                                      //unit millisecond
                // Progress and max are both in milliseconds, cast to int.
                pickupProgressBar.setMax((int) totalInterval);
                // Weights are in whole seconds: with a width of 720 px and a total of 3,000,000
                // ms, the sum is (720 + 3,000,000) / 1000 = 3000 by long division. The two spacers
                // then get 1200 and 1800, which places the pickup marker at its share of the
                // timeline.
                layoutMagicTimelineKink.setWeightSum((pickupKinkLayoutWidth + totalInterval) / 1000);

                LinearLayout.LayoutParams pickupLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        (pickupInterval) / 1000);
                pickupEmptyView.setLayoutParams(pickupLayoutParam);

                LinearLayout.LayoutParams deliveryLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                        deliveryInterval / 1000);
                deliverEmptyView.setLayoutParams(deliveryLayoutParam);

                //Setting up progressbar initial value
                int progress = (int) DateTimeUtils.getDifferenceBetweenTwoTimes(currTime, progressBarStartTime);
                pickupProgressBar.setProgress(progress);

                //setting up initial pickup time left
                long pickupTimeLeft = totalInterval - deliveryInterval - progress;
                setPickupTimeLeft(pickupTimeLeft);

                //setting up initial delivery time left
                long deliveryTimeLeft = totalInterval - progress;
                setDeliveryTimeLeft(deliveryTimeLeft);

                // The timer runs for the time left until the delivery deadline; a negative value
                // means that deadline has passed.
                setupCountDownTimer((int) (totalInterval - progress), totalInterval, deliveryInterval);
            } else {
                rootMagicLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ticks each second with millisUntilFinished falling from startTime. Progress is total minus
     * remaining, and pickup time left is remaining minus deliveryInterval, so the pickup label
     * reaches zero while the whole delivery interval is still left.
     */
    private void setupCountDownTimer(int startTime, final long totalInterval, final long deliveryInterval) {
        countDownTimer = new CountDownTimer(startTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                pickupProgressBar.setProgress((int) (totalInterval - millisUntilFinished));
                long pickupTimeLeft = millisUntilFinished - deliveryInterval;
                setPickupTimeLeft(pickupTimeLeft);
                setDeliveryTimeLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The bar is filled and delivery shows zero; the pickup label already reached zero
                // on an earlier tick.
                pickupProgressBar.setProgress((int) totalInterval);
                setDeliveryTimeLeft(0);

            }
        };
        // When the deadline has passed, the timer is created but not started; the labels set just
        // before already show zero in red, and onPause can still cancel the idle timer.
        if (startTime >= 0) {
            countDownTimer.start();
        }
    }

    /**
     * Zero or negative turns the label red and shows zero; once red, the colour is not set back
     * anywhere in this class.
     */
    private void setPickupTimeLeft(long pickupTimeLeft) {
        if (isAdded()) {
            if (pickupTimeLeft > 0) {
                pickupTimeLeftTextView.setText(DateTimeUtils.getCountDownTimeFormat(pickupTimeLeft));
            } else {
                pickupTimeLeftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
                pickupTimeLeftTextView.setText(DateTimeUtils.getCountDownTimeFormat(0));
            }
        }
    }

    /**
     * Same rule as setPickupTimeLeft, applied to the delivery label.
     */
    private void setDeliveryTimeLeft(long deliveryTimeLeft) {
        if (isAdded()) {
            if (deliveryTimeLeft > 0) {
                deliveryTimeLeftTextView.setText(DateTimeUtils.getCountDownTimeFormat(deliveryTimeLeft));
            } else {
                deliveryTimeLeftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
                deliveryTimeLeftTextView.setText(DateTimeUtils.getCountDownTimeFormat(0));
            }
        }
    }

    /**
     * Each counter starts at 1. The first confirm sets it to 0 and shows the loading state. A
     * later call with 0 sets it back to 1 and morphs the button to a square. morphToSquare resets
     * its button's counter to 1, and REQUEST_CODE_CANCEL_DIALOG in onActivityResult resets both.
     */
    private void buttonMorph(SwipeButton btnMorph, boolean collectedBtn) {
        if (collectedBtn) {
            if (morphCounterC == 0) {
                morphCounterC++;
                morphToSquare(btnMorph, 500, true);
            } else if (morphCounterC == 1) {
                morphCounterC = 0;
                UiUtils.buttonProgressLoading(getContext(), btnMorph);
            }
        } else {
            if (morphCounterNC == 0) {
                morphCounterNC++;
                morphToSquare(btnMorph, 500, false);
            } else if (morphCounterNC == 1) {
                morphCounterNC = 0;
                UiUtils.buttonProgressLoading(getContext(), btnMorph);
            }
        }
    }

    private void handleCollectedBtnClick() {


        // Prompts for duty status first; the cast needs the host to be MainActivity.
        OrderUtils.checkAndPromptForDutyStatus((MainActivity) getContext());
        Log.d(TAG, "clicked on collected button");
        if (orderDisplayData.isCoidValidation()) {
            processCoidValidation();
        } else {
            // COLLECTED_SUCCESS is passed as both the order status and the collection type.
            processOrderCollection(null, COLLECTED_SUCCESS, COLLECTED_SUCCESS);
        }

    }

    /**
     * The dialog gets the full order; its confirm or cancel result returns to onActivityResult.
     */
    private void processCoidValidation() {
        CoidValidationDialogFragment coidValidationDialog = new CoidValidationDialogFragment();
        Bundle coidValidationDialogBundle = new Bundle();
        coidValidationDialogBundle.putSerializable("orderDisplayData", orderDisplayData);
        coidValidationDialog.setArguments(coidValidationDialogBundle);
        // REQUEST_CODE_COID must match the onActivityResult branch that uploads with
        // COLLECTED_COID_VALIDATED.
        coidValidationDialog.setTargetFragment(PickupFragment.this, CoidValidationDialogFragment.REQUEST_CODE_COID);
        coidValidationDialog.show(((BasePresenterActivity) getContext()).getSupportFragmentManager(),
                CoidValidationDialogFragment.class.getCanonicalName());

    }

    private void morphToSquare(SwipeButton btnMorph, int duration, boolean collectedButton) {
        // A squared button shows the loading state again on its next swipe.
        if (collectedButton) {
            morphCounterC = 1;
        } else {
            morphCounterNC = 1;
        }
        // The counter is reset even when detached, but the morph and unblockTouch are skipped
        // then.
        if (getContext() != null) {
            btnMorph.setBackgroundColor(UiUtils.getColor(R.color.collected_btn));
            // The defaults give the not-collected button's look; for the collected button, colour
            // and text are overridden just below. The size comes from animBtnW and animBtnH,
            // captured on the first swipe.
            MorphingButton.Params square = MorphingButton.Params.create()
                    .duration(duration)
                    .cornerRadius((int) getContext().getResources().getDimension(R.dimen.mb_corner_radius_2))
                    .width(animBtnW)
                    .height(animBtnH)
                    .color(UiUtils.getColor(R.color.collected_btn))
                    .colorPressed(UiUtils.getColor(R.color.collected_btn))
                    .text("NOT COLLECTED");
            if (collectedButton) {
                btnMorph.setBackgroundColor(Color.parseColor("#be1111"));
                square.color(Color.parseColor("#be1111"))
                        .colorPressed(Color.parseColor("#be1111"))
                        .text(getText(R.string.swipe_collect).toString());
                // This replaces the text set two lines above, so COID orders show the COID swipe
                // text.
                if(orderDisplayData.isCoidValidation()){
                    square.text(getText(R.string.swipe_collect_coid).toString());
                }else{
                    square.text(getText(R.string.swipe_collect).toString());
                }
            }

            btnMorph.morph(square);
            // Without this, the squared button would keep ignoring swipes.
            btnMorph.unblockTouch();
        }
    }


    /**
     * Each branch acts only on RESULT_FIRST_USER. Any other result code falls through, leaving
     * counters and buttons as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String[] dataValue;
        // Both extras are read once event_type_id is present and sent as [type id, remarks]. If
        // data or that extra is missing, nothing is uploaded and the button stays in the square
        // state it was given at swipe time.
        if (requestCode == FailedEventDialogFragment.REQUEST_CODE_NOT_COLLECTED && resultCode == Activity.RESULT_FIRST_USER) {
            //Fetching values from Dialog
            if (data != null) {
                dataValue = new String[2];
                if (data.hasExtra("event_type_id")) {
                    dataValue[0] = data.getStringExtra("event_type_id");
                    dataValue[1] = data.getStringExtra("event_remarks");
                    processOrderCollection(dataValue, OrderData.NOT_COLLECTED, COLLECTED_FAILURE);
                }
            }
        } else if (requestCode == FailedEventDialogFragment.REQUEST_CODE_CANCEL_DIALOG && resultCode == Activity.RESULT_FIRST_USER) {
            // Both buttons were already squared when their dialogs opened, so only the counters
            // need resetting.
            Log.e("Pickup Fragment", "Cancelled Dialog");
            //Cancelling Dialog
            morphCounterC = 1;
            morphCounterNC = 1;
        }else if(requestCode == CoidValidationDialogFragment.REQUEST_CODE_COID && resultCode == Activity.RESULT_FIRST_USER){
            // A confirmed COID counts as a successful collection, marked with the COID-validated
            // collection type.
            processOrderCollection(null, COLLECTED_SUCCESS, COLLECTED_COID_VALIDATED);
        }else if(requestCode == CoidValidationDialogFragment.REQUEST_CODE_CANCEL_DIALOG && resultCode == Activity.RESULT_FIRST_USER){
            // Squares the collected button again so the rider can retry the swipe.
            Log.e("Pickup Fragment", "Cancelled COID Dialog");
            //retry
            morphToSquare(collectedBtn, 500, true);
        }
    }


    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength,
                             @ColorRes int textColorId) {
        // Errors are shown against this fragment's root view.
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage,
                snackBarLength, textColorId);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the upload result from the presenter. On success it shows the success morph, waits
     * one second, then either moves on to drop or deletes the order. An HTTP 400 error body is
     * parsed for a message to choose the recovery; every other failure squares the button back
     * through onCollectionFailure.
     */
    @Override
    public void onCollectionResponse(int orderStatus, final Response<CollectedResponseData> response) {
        if (response.isSuccessful()) {

            // The analytics parameters are built before branching so both outcomes share them; a
            // missing last location is sent as "0.0".
            HashMap<String, String> orderCollectedEventParams = new HashMap<>();
            String timestamp = DateTimeUtils.currDateTimeInString();
            Location currentLocation = LocationUtils.getLastLocation();

            orderCollectedEventParams.put("order_id", orderId);
            orderCollectedEventParams.put("time", timestamp);
            orderCollectedEventParams.put("latitude",
                    currentLocation != null ? Double.toString(currentLocation.getLatitude()) : "0.0");
            orderCollectedEventParams.put("longitude",
                    currentLocation != null ? Double.toString(currentLocation.getLongitude()) : "0.0");

            NetworkResponseHandling.handleSuccessResponse();
            if (orderStatus == COLLECTED_SUCCESS) {

                UiUtils.morphToSuccess(getContext(), collectedBtn, 0);
                collectedBtn.unblockTouch();
                Toast.makeText(getContext(), StringUtils.getTextFromStringResource(R.string.toast_message_order_collected), Toast.LENGTH_SHORT).show();

                // The one-second delay lets the success morph and toast show before leaving. The
                // order is re-read from the database, stamped with the collected status and the
                // app source, and given any virtual contact number, which the call-customer button
                // then prefers.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OrderData orderDisplayData = DbSingleton.getInstance().readOrderData(orderId);
                        if (orderDisplayData != null) {
                            orderDisplayData.setOrderStatus(COLLECTED_SUCCESS);
                            orderDisplayData.setOrderStatusSource(OrderData.SOURCE_APP);
                            CollectedResponseData collectResponseData = response.body();
                            String virtual_contact_number = collectResponseData.getVirtualContactNumber();
                            if (StringUtils.isValidString(virtual_contact_number))
                                orderDisplayData.setVirtualDeliveryPhoneNumber(virtual_contact_number);
                            DbSingleton.getInstance().updateOrderData(orderDisplayData);
                            // Detached during the delay: the stored status stands, and the order
                            // list shows it when it is built again.
                            if (getActivity() == null) {
                                return;
                            }
                            ((MainActivity) getActivity()).getHyperlocalAdapter().notifyItemChanged(position, orderDisplayData);

                            // A pickup notification is shown in a non-cancelable dialog, and
                            // moving to drop waits for its confirm button; without one, the move
                            // happens at once.
                            if (collectResponseData.getPickupNotif() != null) {
                                final RiderAlertDialog riderAlertDialog = new RiderAlertDialog(getContext());
                                View view = riderAlertDialog.getLayoutInflater().inflate(R.layout.layout_magic_dialog, null);

                                ImageView icon = view.findViewById(R.id.ic_dialog_icon);
                                TextView title = view.findViewById(R.id.tv_magic_dialog_title);
                                TextView descText = view.findViewById(R.id.tv_desc);
                                TextView incentiveText = view.findViewById(R.id.tv_magic_dialog_incentive);
                                Button confirmBtn = view.findViewById(R.id.btn_magic_confirm);

                                riderAlertDialog.setView(view);

                                icon.setVisibility(View.GONE);
                                title.setVisibility(View.GONE);
                                descText.setText(collectResponseData.getPickupNotif());
                                incentiveText.setVisibility(View.GONE);

                                confirmBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        riderAlertDialog.dismiss();
                                        switchFrag(getContext());
                                    }
                                });
                                riderAlertDialog.setCancelable(false);
                                riderAlertDialog.show();
                            } else {
                                switchFrag(getContext());
                            }
                        } else if (getContext() != null) {
                            OrderUtils.switchToOrderFragment(getContext(), PickupFragment.this);
                        }
                    }
                }, 1000);
                // Triggering Order Collected analytics event
                Analytics.triggerEvent("Collected", orderCollectedEventParams, getContext());
            } else {

                // Not-collected success: after the same one-second delay, the order is deleted and
                // the list shown.
                UiUtils.morphToSuccess(getContext(), notCollectedBtn, 0);
                notCollectedBtn.unblockTouch();
                Toast.makeText(getContext(), StringUtils.getTextFromStringResource(R.string.toast_message_order_not_collected), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteOrderAndReturnToList(getContext(), OrderData.NOT_COLLECTED);
                    }
                }, 1000);
                // Triggering Order Not Collected analytics event
                Analytics.triggerEvent("Not Collected", orderCollectedEventParams, getContext());

            }
        } else {
            // Only a 400 error with a body is parsed for a message; matches are case-insensitive.
            // A state-transition failure is handed to OrderUtils and returns without resetting the
            // button.
            if (response.code() == 400) {
                if (response.errorBody() != null) {
                    try {
                        Gson gson = new Gson();
                        NetworkApis.ResponseBean responseBean = gson.fromJson(response.errorBody().string(), NetworkApis.ResponseBean.class);
                        String message = responseBean.getMessage();
                        if (StringUtils.isValidString(message)) {
                            if (message.equalsIgnoreCase("state transition not possible")) {
                                OrderUtils.handleStateTransitionFailure(getContext(), orderId, position, isStateSaved, this, true, PickupFragment.this);
                                return;
                            } else if (message.equalsIgnoreCase("invalid rider id")) {
                                // The status picks which button to square again before handing the
                                // invalid-rider case to OrderUtils.
                                if (orderStatus == COLLECTED_SUCCESS)
                                    morphToSquare(collectedBtn, 500, true);
                                else
                                    morphToSquare(notCollectedBtn, 500, false);
                                // The button is morphed back first, then OrderUtils handles the
                                // invalid rider case with UNKNOWN passed as its last argument.
                                OrderUtils.handleInvalidRiderIdOrSingleOrderResponse(getContext(), orderId, position, isStateSaved,
                                        PickupFragment.this, true, OrderData.UNKNOWN);
                            } else {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                onCollectionFailure(orderStatus);
                            }
                        } else
                            throw new JsonSyntaxException("getMessage() is NULL");

                    } catch (JsonSyntaxException | IOException e) {
                        e.printStackTrace();
                        String errorMsg = response.message();
                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        onCollectionFailure(orderStatus);
                    }
                } else
                    onCollectionFailure(orderStatus);
            } else
                onCollectionFailure(orderStatus);
        }
    }

    /**
     * Squares the matching button with a 500 ms morph. unblockTouch is called again here because
     * morphToSquare skips it when the fragment is detached.
     */
    @Override
    public void onCollectionFailure(int orderStatus) {
        if (orderStatus == COLLECTED_SUCCESS) {
            morphToSquare(collectedBtn, 500, true);
            collectedBtn.unblockTouch();
        } else {
            morphToSquare(notCollectedBtn, 500, false);
            notCollectedBtn.unblockTouch();
        }
    }

    /**
     * paramValue is null for a collected upload and [event type id, remarks] for not collected;
     * the current order goes along with it.
     */
    private void processOrderCollection(String[] paramValue, int orderStatus, int collectionType) {

        presenter.uploadOrderCollectedData(paramValue, orderStatus, collectionType, orderDisplayData);

    }

    /**
     * When state is not saved, the drop screen for the same order and position replaces this one.
     * popBackStack is queued before the commit, so the pickup entry is removed first and the drop
     * fragment takes its place in the back stack. After state is saved, the order list is shown
     * instead.
     */
    public void switchFrag(Context context) {
        if (!isStateSaved) {
            FragmentManager fragmentManager = ((BasePresenterActivity) context).getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            DropFragment dropFragment = DropFragment.newInstance(orderId, position);
            transaction.replace(R.id.framelayout_fragcontainer, dropFragment);
            fragmentManager.popBackStack();
            transaction.addToBackStack(null).commitAllowingStateLoss();
        } else {
            OrderUtils.switchToOrderFragment(context, PickupFragment.this);
        }

    }


    /**
     * @param context: Fragment already attached to particular activity context.
     *                 Null if activity is closed; then the status change is
     *                 posted on the event bus instead.
     * @param orderStatus As per the action taken by rider on this order.
     *
     * Delete the Order from DB and delete the OrderData from RecyclerView
     * DataSet and notifies RecyclerView of change in DataSet.
     */
    private void deleteOrderAndReturnToList(@Nullable Context context, int orderStatus) {
        if(context == null) {
            orderDisplayData.setOrderStatus(orderStatus);
            orderDisplayData.setOrderStatusSource(OrderData.SOURCE_SERVER);
            UtilityMethods.sendEventInEventBus(new OrderModEvent(orderDisplayData));
        } else {
            DbSingleton.getInstance().deleteOrderData(orderId);
            FragmentManager fragmentManager = ((BasePresenterActivity) context).getSupportFragmentManager();
            // With state not saved, the row is removed from the adapter and the back stack popped
            // to reveal the list; otherwise a new list fragment replaces this one with
            // commitAllowingStateLoss, and the adapter is left untouched.
            if (!isStateSaved) {
                ((MainActivity) context).getHyperlocalAdapter().deleteOrder(position);
                fragmentManager.popBackStack();
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                OrderListFragment orderListFragment = OrderListFragment.newInstance();
                transaction.remove(this);
                transaction.replace(R.id.framelayout_fragcontainer, orderListFragment);
                transaction.show(orderListFragment);
                transaction.commitAllowingStateLoss();

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This flag is cleared in onCreate when arguments exist and in onResume. It decides between
        // back-stack navigation and the fallback used after state is saved.
        isStateSaved = true;
    }



    @Override
    public void onPause() {
        super.onPause();
        // Cancels the call and the timer so neither keeps running while paused; onResume rebuilds
        // the timer from the current time.
        if(pickupCall != null)
            pickupCall.cancel();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }


    @NonNull
    @Override
    protected PresenterFactory<PickupContract.Presenter> getPresenterFactory() {
        // The factory is keyed by the same tag this fragment reports.
        return new PickupPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull PickupContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int loaderId() {
        return 106;
    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }
}

/*
 * Runs the drop step of one order: it reads the order from the local database by the id passed in
 * its arguments, fills the screen, and turns swipes on the delivered and not-delivered buttons
 * into a delivery upload. A delivered swipe either opens the OTP dialog or uploads at once. A
 * not-delivered swipe opens the failure dialog. Both dialogs report back through onActivityResult.
 * The presenter answers with onDeliverySuccess or onDeliveryFail, and success ends by deleting the
 * order and leaving the screen. isStateSaved, set by the lifecycle, decides whether leaving pops
 * the back stack or commits a replacement that allows state loss.
 */
package in.miberel.radagast.order_drop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import in.miberel.radagast.event_doms.OrderTrackingEvent;
import in.miberel.radagast.failed_event.FailedEventDialogFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkResponseHandling;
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
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * View side of DropContract; the presenter reaches this class through getPresenterFactory and
 * onPresenterCreatedOrRestored and must be set before any click or upload uses the presenter
 * field.
 */
public class DropFragment extends HomeFragment<DropContract.Presenter,
        DropContract.View> implements DropContract.View {

    private static final String TAG = "DropFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ORDER_ID = "orderId";
    private static final String POSITION = "position";
    /**
     * Delivery type codes passed through processOrderDelivery to the presenter; they decide
     * whether the two dialog values go into the event fields (both failure codes) or the verify
     * fields (OTP success), while DELIVERED_SUCCESS carries no dialog values.
     */
    private static final int DELIVERED_FAILURE = 0;
    private static final int DELIVERED_SUCCESS = 1;
    private static final int DELIVERED_OTP_SUCCESS = 2;
    private static final int DELIVERED_OTP_FAILURE = 3;

    private View rootView;
    private LinearLayout sellerNavBtn;
    private LinearLayout customerNavBtn;
    private View sellerSeparator;
    private View customerSeparator;
    private View callSeller;
    private View callCustomer;
    private TextView orderTime;
    private TextView tvOrderId;
    private TextView sellerName;
    private TextView coid;
    private TextView deliveryZone;
    private TextView sellerAddress;
    private TextView customerAddress;
    private TextView orderAmount;
    private TextView timeLeftTextView;
    private TextView walletEligibility;
    private SwipeButton deliveredBtn;
    private SwipeButton notDeliveredBtn;
    /**
     * Full-size button dimensions, zero until the first swipe, then taken from whichever swipe
     * button is swiped first; morphToSquare morphs back to this size, so both buttons share one
     * pair.
     */
    private int animBtnW;
    private int animBtnH;
    /**
     * Toggle counters for buttonMorph. Starting at 1 means the first swipe shows the loading state
     * and sets the counter to 0. A call at 0 morphs back to square, and morphToSquare sets it to 1.
     */
    private int morphCounterD = 1;
    private int morphCounterNd = 1;

    private RelativeLayout slotLayout;
    private TextView slotTimeValue;
    private AppCompatImageView callSupport;

    /**
     * Key for the database read and delete, the presenter calls and the dialog bundles.
     */
    private String orderId;
    /**
     * Index of this order in the main activity's list adapter; used to remove the row and passed
     * to the OrderUtils failure handlers.
     */
    private int position;
    private boolean isStateSaved;
    /**
     * Loaded in onCreateView; setupView and populateView run only when it is non-null, and
     * setupMagicProgressBar pops the screen when it is null.
     */
    private OrderData orderDisplayData;
    private DropContract.Presenter presenter;
    private ProgressBar magicProgressBar;
    private RelativeLayout rootMagicLayout;
    /**
     * Recreated by setupMagicProgressBar on each resume and cancelled in onPause.
     */
    private CountDownTimer countDownTimer;
    /**
     * Cancelled in onPause when non-null.
     */
    private Call<DeliveryResponseData> deliverOrderCall;

    public DropFragment() {

    }

    /**
     * Values go into the arguments bundle rather than fields so they are still there when the
     * framework recreates the fragment through the empty constructor.
     */
    public static DropFragment newInstance(String orderId, int position) {
        DropFragment dropFragment = new DropFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_ID, orderId);
        args.putInt(POSITION, position);
        dropFragment.setArguments(args);
        return dropFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments orderId stays null and the database read in onCreateView finds no
        // order.
        if (getArguments() != null) {
            orderId = getArguments().getString(ORDER_ID);
            position = getArguments().getInt(POSITION);
            // Cleared on each create and resume, set in onSaveInstanceState. deleteOrderAndReturnToList
            // uses it to choose how to leave the screen.
            isStateSaved = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_drop, container, false);

        setToolbarTitle("To Drop");

        // When the order is missing, the event is logged and OrderUtils switches away; the
        // inflated layout is still returned, but unpopulated.
        orderDisplayData = DbSingleton.getInstance().readOrderData(orderId);

        if (orderDisplayData != null) {
            setupView();
            populateView();
        } else {
            Crashlytics.log("DropFragment started but order not present in Db");
            OrderUtils.switchToOrderFragment(getContext(), this);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check makes a repeated
        // onStart harmless; onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in the foreground, fragment transactions are allowed again.
        isStateSaved = false;
        // Rerun on every resume so the bar and countdown catch up with time spent paused; onPause
        // cancelled the previous timer, so a new one is built here.
        setupMagicProgressBar();
    }

    @Subscribe
    public void onMessageEvent(OrderTrackingEvent event) {
        Log.i(TAG, "RECEIVED ORDER TRACKING EVENT");

        if (event.getOrderTrackingData() != null &&
                event.getOrderTrackingData().getOrderId().equals(orderDisplayData.getOrderId())) {
            orderDisplayData.setCustomerLat(event.getOrderTrackingData().getCustomerLat());
            orderDisplayData.setCustomerLong(event.getOrderTrackingData().getCustomerLong());
            OrderUtils.setupNavButton(getContext(), customerNavBtn, customerSeparator, orderDisplayData.getCustomerLat(), orderDisplayData.getCustomerLong(), "Drop Customer Nav Button");
        }
    }

    /**
     * Binds the views that are always present; it must run before populateView, which reads these
     * fields. The not-delivered button and the call-support icon are bound later, only when their
     * feature is enabled.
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
        slotTimeValue = rootView.findViewById(R.id.slot_time_value);
        orderAmount.setTypeface(orderAmount.getTypeface(), Typeface.BOLD);
        deliveredBtn = rootView.findViewById(R.id.btn_delivered);
        // Same colour value as the swipe's post-confirmation colour and the second and third
        // gradient stops set in populateView.
        deliveredBtn.setBackgroundColor(Color.parseColor("#be1111"));

        sellerNavBtn = rootView.findViewById(R.id.layout_nav_seller);
        customerNavBtn = rootView.findViewById(R.id.layout_nav_customer);
        sellerSeparator = rootView.findViewById(R.id.separator_seller);
        customerSeparator = rootView.findViewById(R.id.separator_customer);
        slotLayout = rootView.findViewById(R.id.slot_layout);
        callSeller = rootView.findViewById(R.id.layout_call_seller);
        callCustomer = rootView.findViewById(R.id.layout_call_customer);

        magicProgressBar = rootView.findViewById(R.id.progress_bar_magic);
        rootMagicLayout = rootView.findViewById(R.id.layout_magic_drop);
        timeLeftTextView = rootView.findViewById(R.id.tv_delivery_time_left);
    }

    /**
     * Writes order data into the views and wires the listeners; with the flags off, the optional
     * rows keep their layout visibility.
     */
    private void populateView() {
        tvOrderId.setText(orderDisplayData.getOrderId());
        orderTime.setText(orderDisplayData.getOrderTimeForDisplay());
        sellerName.setText(orderDisplayData.getPickupData().getPickupName());
        // COID is shown only when it is a valid string; otherwise the view keeps the visibility
        // from the layout.
        if (StringUtils.isValidString(orderDisplayData.getOrderCOID())) {
            coid.setVisibility(View.VISIBLE);
            coid.setText(orderDisplayData.getOrderCOID());
        }
        // The wallet note is considered only for payment mode "1", and shown only when wallet
        // eligibility is 1; for other payment modes the view is left untouched.
        if (orderDisplayData.getOrderPaymentMode().equalsIgnoreCase("1")) {
            if (orderDisplayData.getWalletEligibility() == 1) {
                walletEligibility.setVisibility(View.VISIBLE);
                walletEligibility.setText("Don't deposit amount at the outlet");
                walletEligibility.setTextColor(Color.parseColor("#006400"));
            } else {
                walletEligibility.setVisibility(View.GONE);
            }
        }

        // Slot time is a JSON array of "yyyy-MM-dd HH:mm:ss" strings. The first two entries are
        // shown as a start–end range in "hh:mm a". For example, a 14:30:00 start shows as "02:30
        // PM". With fewer than two entries the slot row is hidden.
        if (StringUtils.isValidString(orderDisplayData.getSlotTime())) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<String> slotTimeValues = gson.fromJson(orderDisplayData.getSlotTime(), type);
            if (slotTimeValues.size() > 1) {
                slotLayout.setVisibility(View.VISIBLE);
                slotTimeValue.setText("Slot Time: " + DateTimeUtils.stringifyDateTimeFromServer(slotTimeValues.get(0),
                        "yyyy-MM-dd HH:mm:ss", "hh:mm a") + " - " + DateTimeUtils
                        .stringifyDateTimeFromServer(slotTimeValues.get(1), "yyyy-MM-dd HH:mm:ss",
                                "hh:mm a"));
            } else {
                slotLayout.setVisibility(View.GONE);
            }
        } else {
            slotLayout.setVisibility(View.GONE);
        }

        sellerAddress.setText(orderDisplayData.getPickupData().getPickupAddress());
        deliveryZone.setText(orderDisplayData.getOrderLocality());
        customerAddress.setText(orderDisplayData.getDeliveryAddress());
        orderAmount.setText(orderDisplayData.getOrderAmountForDisplay());

        // POD flag "1" changes the button text here and in the swipe's confirm text, and makes
        // handleDeliveredBtnClick open the OTP dialog instead of uploading.
        if (orderDisplayData.getVerifyData().getIsPodRequired().equalsIgnoreCase("1")) {
            deliveredBtn.setText(R.string.button_delivered_otp_required);
        }
        // On confirm: record the size, show the loading state (counter 1 becomes 0), then start
        // delivery. With POD the button is squared at once with zero duration, because the OTP
        // dialog takes over and the upload waits for its result. Without POD it stays loading
        // until the presenter replies.
        deliveredBtn.setSwipeButtonCustomItems(new SwipeButtonCustomItems() {
            @Override
            public void onSwipeConfirm() {

                // The size is taken before buttonMorph switches the button to its loading state,
                // so morphToSquare later restores the full-size dimensions.
                if (animBtnH == 0) {
                    animBtnH = deliveredBtn.getHeight();
                }
                if (animBtnW == 0) {
                    animBtnW = deliveredBtn.getWidth();
                }
                buttonMorph(deliveredBtn, true);
                handleDeliveredBtnClick();
                if (orderDisplayData.getVerifyData().getIsPodRequired().equalsIgnoreCase("1")) {
                    morphToSquare(deliveredBtn, 0, true);
                }
            }
        }.setGradientColor1(0xffdf5656).setGradientColor2(0xffbe1111).setGradientColor3(0xffbe1111)
                .setPostConfirmationColor(0xffbe1111).setActionConfirmText(orderDisplayData.getVerifyData().getIsPodRequired()
                        .equalsIgnoreCase("1") ?
                        getString(R.string.button_delivered_otp_required) : getString(R.string.button_delivered)));

        // Logs an analytics event with rider and order id, then dials the pickup phone number.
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
                // A valid virtual number is dialled directly; otherwise the presenter is asked to
                // set up a masked call for this order.
                if ((StringUtils.isValidString(orderDisplayData.getVirtualDeliveryPhoneNumber()))) {
                    OrderUtils.call(getContext(), orderDisplayData.getVirtualDeliveryPhoneNumber());
                } else {
                    presenter.callCustomerWithMasking(orderId);
                }
            }
        });

        // Both navigation buttons are built from stored coordinates; the customer one is rebuilt
        // when onMessageEvent brings new coordinates.
        OrderUtils.setupNavButton(getContext(), sellerNavBtn, sellerSeparator, orderDisplayData.getPickupData().getPickupLatitude(), orderDisplayData.getPickupData().getPickupLongitude(), "Drop Seller Nav Button");
        OrderUtils.setupNavButton(getContext(), customerNavBtn, customerSeparator, orderDisplayData.getCustomerLat(), orderDisplayData.getCustomerLong(), "Drop Customer Nav Button");


        // callSupport is bound and its row shown only when support calling is enabled for the
        // order; otherwise the field stays null.
        if (orderDisplayData.getIsCallSupportEnabled()) {
            callSupport = rootView.findViewById(R.id.ic_call_support);
            TextView tvCallSupport = rootView.findViewById(R.id.tv_call_support);
            View layoutCallSupport = rootView.findViewById(R.id.layout_call_support);
            tvCallSupport.setVisibility(View.VISIBLE);
            layoutCallSupport.setVisibility(View.VISIBLE);
            callSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.callCustomerCare(orderId);
                }
            });
        }

        // notDeliveredBtn is bound and made visible only when the order allows non-delivery;
        // otherwise the field stays null.
        if (orderDisplayData.getAllowedNonDelivered()) {
            notDeliveredBtn = rootView.findViewById(R.id.btn_not_delivered);
            notDeliveredBtn.setBackgroundColor(UiUtils.getColor(R.color.delivered_btn));
            notDeliveredBtn.setVisibility(View.VISIBLE);
            notDeliveredBtn.setSwipeButtonCustomItems(new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {

                    if (animBtnH == 0) {
                        animBtnH = notDeliveredBtn.getHeight();
                    }
                    if (animBtnW == 0) {
                        animBtnW = notDeliveredBtn.getWidth();
                    }
                    buttonMorph(notDeliveredBtn, false);
                    // The dialog gets the order id, the undelivered event type and the order data;
                    // setTargetFragment routes its result back to onActivityResult.
                    FailedEventDialogFragment failedEventDialogFragment = new FailedEventDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    bundle.putInt("eventTypeId", FailedEventDialogFragment.KEY_TYPE_UNDELIVERED);
                    bundle.putSerializable("orderDisplayData", orderDisplayData);
                    failedEventDialogFragment.setArguments(bundle);
                    // REQUEST_CODE_UNDELIVERED is the one onActivityResult matches for this dialog's
                    // result.
                    failedEventDialogFragment.setTargetFragment(DropFragment.this, FailedEventDialogFragment.REQUEST_CODE_UNDELIVERED);
                    failedEventDialogFragment.show(getActivity().getSupportFragmentManager(), FailedEventDialogFragment.class.getCanonicalName());
                    // Squared immediately with zero duration, which also resets morphCounterNd to
                    // 1, because the dialog now holds the flow and the upload starts only from its
                    // result.
                    morphToSquare(notDeliveredBtn, 0, false);
                }
            }.setGradientColor1(0xff7d7c7c).setGradientColor2(0xff5e5e5e).setGradientColor3(0xff5e5e5e)
                    .setPostConfirmationColor(0xff5e5e5e).setActionConfirmText(getString(R.string.button_not_delivered)));
        }
    }

    /**
     * For orders with magic parameters the bar spans from the earlier of receive and schedule time
     * to the magic delivery time, in milliseconds. With a 20-minute gap from start to pickup and
     * 30 minutes from pickup to delivery, the total is 3,000,000 ms. At 30 minutes elapsed the
     * progress is 1,800,000 and 1,200,000 ms are left for the countdown.
     */
    private void setupMagicProgressBar() {
        if (isAdded()) {
            // A null order means onCreateView found none, so the screen is popped instead of
            // drawn.
            if (orderDisplayData == null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
            } else {
                if (orderDisplayData.getMagicOrderParams() != null) {
                    rootMagicLayout.setVisibility(View.VISIBLE);
                    long magicPickupTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getMagicOrderParams().getMagicPickupTimestamp(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", true);
                    long orderReceiveTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getOrderReceiveTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", false);
                    long orderScheduleTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getOrderTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd HH:mm:ss", true);
                    long progressBarStartTime;
                    // Takes the earlier of the two times as the bar's start.
                    if (orderScheduleTime > orderReceiveTime) {
                        progressBarStartTime = orderReceiveTime;
                    } else {
                        progressBarStartTime = orderScheduleTime;
                    }
                    long pickupInterval = DateTimeUtils.getDifferenceBetweenTwoTimes(magicPickupTime, progressBarStartTime);
                    long magicDeliveryTime = DateTimeUtils.convertStringDateTimeInLong(orderDisplayData.getMagicOrderParams().getMagicDeliveryTimestamp(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", true);
                    long deliveryInterval = DateTimeUtils.getDifferenceBetweenTwoTimes(magicDeliveryTime, magicPickupTime);
                    long totalInterval = pickupInterval + deliveryInterval;

                    // Max and progress are ints of milliseconds, so spans hold only up to
                    // Integer.MAX_VALUE ms, about 24.8 days.
                    magicProgressBar.setMax((int) totalInterval);
                    long currTime = System.currentTimeMillis();
                    int progress = (int) DateTimeUtils.getDifferenceBetweenTwoTimes(currTime, progressBarStartTime);
                    magicProgressBar.setProgress(progress);
                    // Past the deadline this goes negative; setTimeLeft then shows zero in dark
                    // red, and setupCountDownTimer does not start the timer.
                    long deliveryTimeLeft = totalInterval - progress;
                    setTimeLeft(deliveryTimeLeft);
                    setupCountDownTimer((int) (totalInterval - progress), totalInterval);
                } else {
                    rootMagicLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Counts down from the remaining time in one-second ticks. Each tick sets progress to total
     * minus remaining, so the bar fills as time runs: with total 3,000,000 and 1,200,000 left,
     * progress is 1,800,000. The timer is built even for a negative start, but only started at
     * zero or above.
     */
    private void setupCountDownTimer(final int startTime, final long totalInterval) {
        countDownTimer = new CountDownTimer(startTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                magicProgressBar.setProgress((int) (totalInterval - millisUntilFinished));
                setTimeLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                magicProgressBar.setProgress((int) totalInterval);
                setTimeLeft(0);
            }
        };

        if (startTime >= 0) {
            countDownTimer.start();
        }
    }

    /**
     * Skipped when detached, since timer ticks can come after the fragment leaves its activity and
     * getContext is needed for the colour. Once the dark red colour is set, this class does not
     * reset it.
     */
    private void setTimeLeft(long deliveryTimeLeft) {
        if (isAdded()) {
            if (deliveryTimeLeft > 0) {
                timeLeftTextView.setText(DateTimeUtils.getCountDownTimeFormat(deliveryTimeLeft));
            } else {
                timeLeftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_red));
                timeLeftTextView.setText(DateTimeUtils.getCountDownTimeFormat(0));
            }
        }
    }

    /**
     * The boolean parameter shadows the deliveredBtn field and only selects which counter and
     * which colours apply; counter 0 morphs back to square over 500 ms.
     */
    private void buttonMorph(SwipeButton btnMorph, boolean deliveredBtn) {
        if (deliveredBtn) {
            if (morphCounterD == 0) {
                morphCounterD++;
                morphToSquare(btnMorph, 500, true);

            } else if (morphCounterD == 1) {
                morphCounterD = 0;
                UiUtils.buttonProgressLoading(getContext(), btnMorph);
            }
        } else {
            if (morphCounterNd == 0) {
                morphCounterNd++;
                morphToSquare(btnMorph, 500, false);

            } else if (morphCounterNd == 1) {
                morphCounterNd = 0;
                UiUtils.buttonProgressLoading(getContext(), btnMorph);
            }
        }
    }


    /**
     * The context is cast to MainActivity for the duty status prompt, so the fragment must be
     * hosted by that activity.
     */
    private void handleDeliveredBtnClick() {
        OrderUtils.checkAndPromptForDutyStatus((MainActivity) getContext());
        Log.d(TAG, "clicked on delivered button");
        // With POD required, the result arrives in onActivityResult under REQUEST_CODE_OTP.
        // Without it, delivery is uploaded at once as DELIVERED_BY_RIDER.
        if (orderDisplayData.getVerifyData().getIsPodRequired().equalsIgnoreCase("1")) {

            OtpDialogFragment otpDialogFragment = new OtpDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("OrderDisplayData", orderDisplayData);
            otpDialogFragment.setArguments(bundle);
            otpDialogFragment.setTargetFragment(this, OtpDialogFragment.REQUEST_CODE_OTP);
            otpDialogFragment.show(getActivity().getSupportFragmentManager(),
                    OtpDialogFragment.class.getCanonicalName());
        } else {
            // With null parameters every event and verify field of the request is sent as an empty
            // string.
            processOrderDelivery(null, OrderData.DELIVERED_BY_RIDER,
                    DELIVERED_SUCCESS);
        }
    }

    /**
     * Resets the button's counter even when detached; the morph runs only with a context. The
     * default parameters give the not-delivered look, and the delivered button overrides the
     * colour and text, with the OTP text when POD is required.
     */
    private void morphToSquare(SwipeButton btnMorph, int duration, boolean deliveredButton) {
        // A squared button shows the loading state again on its next swipe.
        if (deliveredButton) {
            morphCounterD = 1;
        } else {
            morphCounterNd = 1;
        }
        if (getContext() != null) {
            btnMorph.setBackgroundColor(UiUtils.getColor(R.color.delivered_btn));
            MorphingButton.Params square = MorphingButton.Params.create()
                    .duration(duration)
                    .cornerRadius((int) getContext().getResources().getDimension(R.dimen.mb_corner_radius_2))
                    .width(animBtnW)
                    .height(animBtnH)
                    .color(UiUtils.getColor(R.color.delivered_btn))
                    .colorPressed(UiUtils.getColor(R.color.delivered_btn))
                    .text("NOT DELIVERED");
            if (deliveredButton) {
                btnMorph.setBackgroundColor(Color.parseColor("#be1111"));
                square.color(Color.parseColor("#be1111"))
                        .colorPressed(Color.parseColor("#be1111"))
                        .text("DELIVERED");
                if (orderDisplayData.getVerifyData().getIsPodRequired().equalsIgnoreCase("1")) {
                    square.text("Delivered (OTP Required)");
                }
            }
            btnMorph.morph(square);
            // Lets the button take swipes again after the morph.
            btnMorph.unblockTouch();
        }
    }

    /**
     * Both dialogs report with RESULT_FIRST_USER. A result carrying event_type_id is a failure:
     * the OTP failure type keeps status DELIVERED_BY_RIDER with DELIVERED_OTP_FAILURE, and any
     * other type gives UNDELIVERED with DELIVERED_FAILURE. A result without it is an OTP success
     * carrying verify_type and otp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FailedEventDialogFragment.REQUEST_CODE_UNDELIVERED && resultCode == Activity.RESULT_FIRST_USER && data != null
                || (requestCode == OtpDialogFragment.REQUEST_CODE_OTP && resultCode == Activity.RESULT_FIRST_USER && data != null)) {
            // Slot 0 holds the event type or verify type, slot 1 the remarks or OTP;
            // processOrderDelivery reads them in that order.
            String[] dataValue = new String[2];
            if (data.hasExtra("event_type_id")) {
                dataValue[0] = data.getStringExtra("event_type_id");
                dataValue[1] = data.getStringExtra("event_remarks");
                if (dataValue[0].equalsIgnoreCase(String.valueOf(FailedEventDialogFragment.KEY_TYPE_OTP))) {
                    processOrderDelivery(dataValue, OrderData.DELIVERED_BY_RIDER,
                            DELIVERED_OTP_FAILURE);
                } else {
                    processOrderDelivery(dataValue, OrderData.UNDELIVERED,
                            DELIVERED_FAILURE);
                }
            } else {
                dataValue[0] = data.getStringExtra("verify_type");
                dataValue[1] = data.getStringExtra("otp");
                processOrderDelivery(dataValue, OrderData.DELIVERED_BY_RIDER,
                        DELIVERED_OTP_SUCCESS);
            }

        } else if (requestCode == FailedEventDialogFragment.REQUEST_CODE_CANCEL_DIALOG && resultCode == Activity.RESULT_FIRST_USER) {
            // Cancelling only resets both counters so the next swipe shows the loading state
            // again; the buttons are not morphed here.
            Log.e("Drop Fragment", "Cancelled Dialog");
            morphCounterD = 1;
            morphCounterNd = 1;
        }
    }

    /**
     * Places the two dialog values by delivery type: with values a and b, a failure sends
     * event_type_id a and event_remarks b, and an OTP success sends verify_type a and otp b.
     * Fields that do not apply stay empty strings, so every request carries all eight keys.
     */
    private void processOrderDelivery(@Nullable String[] paramValue, int orderStatus, int deliveryType) {
        String verifyType = "";
        String otp = "";
        String eventRemark = "";
        String eventTypeId = "";
        if (paramValue != null) {
            if (deliveryType == DELIVERED_FAILURE || deliveryType ==
                    DELIVERED_OTP_FAILURE) {//event_type_id or DELIVERY failure
                eventTypeId = paramValue[0];
                eventRemark = paramValue[1];
            } else if (deliveryType == DELIVERED_OTP_SUCCESS) {//verify_type or successful
                verifyType = paramValue[0];
                otp = paramValue[1];
            }
        }

        // With no last known location, latitude and longitude are sent as "0.0" and accuracy as
        // "0".
        Location currentLocation = LocationUtils.getLastLocation();
        String timestamp = DateTimeUtils.currDateTimeInString();

        HashMap<String, String> param = new HashMap<>();
        param.put("status", String.valueOf(orderStatus));
        param.put("timeStamp", timestamp);
        param.put("latitude", (currentLocation != null) ? Double.toString(currentLocation
                .getLatitude()) : "0.0");
        param.put("longitude", (currentLocation != null) ? Double.toString(currentLocation
                .getLongitude()) : "0.0");
        param.put("location_accuracy", (currentLocation != null) ? Double.toString(currentLocation
                .getAccuracy()) : "0");
        param.put("event_type_id", eventTypeId);
        param.put("event_remarks", eventRemark);
        param.put("verify_type", verifyType);
        param.put("otp", otp);

        JSONObject params = new JSONObject(param);

        // The presenter uploads and answers with onDeliverySuccess or onDeliveryFail, passing back
        // the same orderStatus this method sent.
        presenter.uploadOrderDelivery(params, orderStatus, deliveryType, orderId);
    }

    /**
     * Any DELIVERED_BY_RIDER status, OTP failure included, takes the delivered branch; every other
     * status takes the undelivered one. Each path ends in deleteOrderAndReturnToList, either after
     * a one-second delay or when a dialog is confirmed. Analytics fire right away, before the
     * screen is left.
     */
    @Override
    public void onDeliverySuccess(DeliveryResponseData deliveryResponseData, int orderStatus) {
        HashMap<String, String> orderCollectedEventParams = new HashMap<>();
        String timestamp = DateTimeUtils.currDateTimeInString();
        Location currentLocation = LocationUtils.getLastLocation();
        orderCollectedEventParams.put("order_id", orderId);
        orderCollectedEventParams.put("time", timestamp);
        orderCollectedEventParams.put("latitude", (currentLocation != null) ? Double.toString(currentLocation
                .getLatitude()) : "0.0");
        orderCollectedEventParams.put("longitude", (currentLocation != null) ? Double.toString(currentLocation
                .getLongitude()) : "0.0");

        if (orderStatus == OrderData.DELIVERED_BY_RIDER) {
            UiUtils.morphToSuccess(getContext(), deliveredBtn, 0);
            deliveredBtn.unblockTouch();
            Toast.makeText(getContext(), getText(R.string.toast_message_order_delivered), Toast
                    .LENGTH_SHORT).show();
            // A server notification text takes priority over the magic dialog; only one dialog is
            // shown.
            if (StringUtils.isValidString(deliveryResponseData.getDeliveryNotification())) {
                showDeliveryNotifDialog(deliveryResponseData.getDeliveryNotification());
            } else if (deliveryResponseData.getMagicDeliveryData() != null && (deliveryResponseData.getMagicDeliveryData().isMagicOrder() != null)) {
                showMagicDeliveryDialog(deliveryResponseData);
            } else {
                // Leaves after one second rather than at once, so the success state and toast stay
                // on screen in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteOrderAndReturnToList(OrderData.DELIVERED_BY_RIDER);
                    }
                }, 1000);
            }
            Analytics.triggerEvent("Delivered", orderCollectedEventParams, getContext());
        } else {
            UiUtils.morphToSuccess(getContext(), notDeliveredBtn, 0);
            notDeliveredBtn.unblockTouch();
            Toast.makeText(getContext(), getText(R.string.toast_message_order_undelivered), Toast
                    .LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteOrderAndReturnToList(OrderData.UNDELIVERED);
                }
            }, 1000);
            Analytics.triggerEvent("Not Delivered", orderCollectedEventParams, getContext());
        }
    }

    /**
     * Only a 400 body is parsed, and its message is compared case-insensitively with two fixed
     * texts. A state-transition refusal goes to the OrderUtils handler with isStateSaved. An
     * invalid rider id squares the button first and passes OrderData.UNKNOWN. Any other message,
     * status or a null response only resets the button through deliveryCallFailure.
     */
    @Override
    public void onDeliveryFail(int orderStatus, @Nullable Response response) {
        if (response != null && response.code() == 400) {
            try {
                // The error body is read as a string once here; the catch covers a body that
                // cannot be read or is not valid JSON.
                String errorMsg = new Gson().fromJson(response.errorBody().string(),
                        NetworkApis.ResponseBean.class).getMessage();
                if ("state transition not possible".equalsIgnoreCase(errorMsg)) {
                    OrderUtils.handleStateTransitionFailure(getContext(), orderId, position,
                            isStateSaved, this, true, this);
                } else if ("invalid rider id".equalsIgnoreCase(errorMsg)) {
                    if (orderStatus == OrderData.DELIVERED_BY_RIDER) {
                        morphToSquare(deliveredBtn, 500, true);
                    } else {
                        morphToSquare(notDeliveredBtn, 500, false);
                    }
                    OrderUtils.handleInvalidRiderIdOrSingleOrderResponse
                            (getContext(), orderId, position, isStateSaved, this, true, OrderData.UNKNOWN);
                } else {
                    deliveryCallFailure(orderStatus);
                }
            } catch (JsonSyntaxException | IOException e) {
                e.printStackTrace();
                // Falls back to the HTTP status message for the toast when the body could not be
                // read or parsed.
                String errorMsg = response.message();
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                deliveryCallFailure(orderStatus);
            }
        } else {
            deliveryCallFailure(orderStatus);
        }
    }

    /**
     * Resets the button the failed request started from. The extra unblockTouch covers a detached
     * fragment, where morphToSquare skips its own unblock.
     */
    public void deliveryCallFailure(int orderStatus) {
        if (orderStatus == OrderData.DELIVERED_BY_RIDER) {
            morphToSquare(deliveredBtn, 500, true);
            deliveredBtn.unblockTouch();
        } else {
            morphToSquare(notDeliveredBtn, 500, false);
            notDeliveredBtn.unblockTouch();
        }
    }

    /**
     * Callers pass a response whose magic data and flag are non-null. Not cancelable, so
     * confirming is the only exit, and it deletes the order and leaves. On the not-magic branch
     * the incentive view keeps its layout visibility.
     */
    public void showMagicDeliveryDialog(@NonNull DeliveryResponseData deliveryResponseData) {
        DeliveryResponseData.MagicDeliveryData magicDeliveryData = deliveryResponseData.getMagicDeliveryData();
        RiderAlertDialog riderAlertDialog = new RiderAlertDialog(getContext());
        View view = riderAlertDialog.getLayoutInflater().inflate(R.layout.layout_magic_dialog, null);
        ImageView icon = view.findViewById(R.id.ic_dialog_icon);
        TextView title = view.findViewById(R.id.tv_magic_dialog_title);
        TextView descText = view.findViewById(R.id.tv_desc);
        TextView incentiveText = view.findViewById(R.id.tv_magic_dialog_incentive);
        Button confirmBtn = view.findViewById(R.id.btn_magic_confirm);
        riderAlertDialog.setView(view);

        if (magicDeliveryData.isMagicOrder()) {
            icon.setImageResource(R.drawable.ic_magic_wand);
            title.setText("It's a Magic Delivery!");
            descText.setText("Congratulations! This was a perfect delivery.\n\nWell Done!");
            if (magicDeliveryData.getIncentive() != null) {
                incentiveText.setVisibility(View.VISIBLE);
                // "%01d" in English locale prints the incentive as a plain integer: 50 prints as
                // 50 after the currency sign.
                incentiveText.setText(String.format(Locale.ENGLISH, "You have earned \u20b9%01d", magicDeliveryData.getIncentive()));
            } else {
                incentiveText.setVisibility(View.GONE);
            }
        } else {
            icon.setImageResource(R.drawable.ic_thumb_down_black_24dp);
            title.setText("NOT a Magic Delivery");
            descText.setText("Uh Oh! This order did not qualify to be a magic delivery.\nBetter luck next time.");
        }


        confirmBtn.setOnClickListener((view1 -> {
            riderAlertDialog.dismiss();
            deleteOrderAndReturnToList(OrderData.DELIVERED_BY_RIDER);
        }));
        riderAlertDialog.setCancelable(false);
        riderAlertDialog.show();
    }

    /**
     * Reuses the magic dialog layout with the title, icon and incentive hidden, showing only the
     * server text; like the magic dialog, it cannot be cancelled and exits through confirm.
     */
    public void showDeliveryNotifDialog(@NonNull String notifText) {
        RiderAlertDialog riderAlertDialog = new RiderAlertDialog(getContext());
        View view = riderAlertDialog.getLayoutInflater().inflate(R.layout.layout_magic_dialog, null);
        ImageView icon = view.findViewById(R.id.ic_dialog_icon);
        TextView title = view.findViewById(R.id.tv_magic_dialog_title);
        TextView descText = view.findViewById(R.id.tv_desc);
        TextView incentiveText = view.findViewById(R.id.tv_magic_dialog_incentive);
        Button confirmBtn = view.findViewById(R.id.btn_magic_confirm);
        riderAlertDialog.setView(view);

        title.setVisibility(View.GONE);
        icon.setVisibility(View.GONE);
        incentiveText.setVisibility(View.GONE);
        descText.setText(notifText);
        confirmBtn.setOnClickListener((view1 -> {
            riderAlertDialog.dismiss();
            deleteOrderAndReturnToList(OrderData.DELIVERED_BY_RIDER);
        }));
        riderAlertDialog.setCancelable(false);
        riderAlertDialog.show();
    }

    /**
     * True whenever the response carries magic data, whatever its flag.
     */
    private boolean isMagicDelivery(DeliveryResponseData deliveryResponseData) {
        DeliveryResponseData.MagicDeliveryData magicDeliveryData = deliveryResponseData.getMagicDeliveryData();
        return magicDeliveryData != null;
    }

    /**
     * Detached, the order is only marked with this status from the server and posted as an
     * OrderModEvent, and the database delete is skipped. Attached, the order is deleted from the
     * database and the screen left. A plain pop is possible only before onSaveInstanceState, since
     * both popBackStack and commit throw after it. Otherwise this fragment is swapped for a new
     * list fragment with commitAllowingStateLoss.
     */
    private void deleteOrderAndReturnToList(int orderStatus) {

        if (getContext() == null) {
            orderDisplayData.setOrderStatus(orderStatus);
            orderDisplayData.setOrderStatusSource(OrderData.SOURCE_SERVER);
            UtilityMethods.sendEventInEventBus(new OrderModEvent(orderDisplayData));
        } else {
            DbSingleton.getInstance().deleteOrderData(orderId);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (!isStateSaved) {

                ((MainActivity) getActivity()).getHyperlocalAdapter().deleteOrder(position);
                fragmentManager.popBackStack();
            } else {
                FragmentTransaction orderListTransaction = fragmentManager.beginTransaction();
                OrderListFragment orderListFragment =
                        OrderListFragment.newInstance();

                // Removes this fragment and adds a fresh list fragment into the main activity's
                // fragment container in one transaction.
                orderListTransaction.remove(this);
                orderListTransaction.add(((MainActivity) getActivity())
                        .fragContainerMainActivity.getId(), orderListFragment);
                orderListTransaction.show(orderListFragment);

                orderListTransaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until resume, fragment transactions that cannot lose state would throw.
        isStateSaved = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so no tracking events arrive while stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is cancelled here and rebuilt by setupMagicProgressBar in onResume.
        if (deliverOrderCall != null) {
            deliverOrderCall.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    @NonNull
    protected PresenterFactory<DropContract.Presenter> getPresenterFactory() {
        // The factory is keyed by this fragment's tag.
        return new DropPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull DropContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int loaderId() {
        return 107;
    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
        // Shows the error on this fragment's root view, so it needs onCreateView to have run.
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
    }
}

/*
 * Dialog that checks a delivery OTP on the device against the expected OTP in the OrderData passed
 * as an argument. When the typed text reaches the expected length it is compared, and a match
 * sends a result Intent to the target fragment one second later and dismisses the dialog. The
 * resend button calls the resend endpoint while morphing into a progress state tracked by
 * morphCounter, then restores its original look using the size and background captured on the
 * first tap. The no-OTP button opens a FailedEventDialogFragment targeted at this dialog, whose
 * result is relayed to this dialog's own target. A target fragment must be set before showing,
 * because results and the destroy notice go to it without a null check.
 */
package in.miberel.radagast.order_drop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.failed_event.FailedEventDialogFragment;
import in.miberel.radagast.network.NetworkApis;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.orders.doms.OrderData;
import in.miberel.radagast.utils.UiUtils;
import in.miberel.radagast.widgets.anim_button.IndeterminateProgressButton;
import in.miberel.radagast.widgets.anim_button.MorphingButton;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class is responsible for showing OTP dialog w.r.t delivery status
 */
public class OtpDialogFragment extends DialogFragment {

    private static final String TAG = "OtpDialog";

    private EditText otpEditText;
    private TextView otpMsg;
    private IndeterminateProgressButton resendOtp; // custom button with animation progress
    private Button getOtpCode;
    /**
     * Key under which the order data is handed on to the failed-event dialog. This dialog reads
     * its own argument from KEY_ORDER_DISPLAY_DATA instead.
     */
    public static final String ORDER_DISPLAY_DATA = "OtpDialogFragment.orderDisplayData";
    public static final String KEY_ORDER_DISPLAY_DATA = "OrderDisplayData";
    /**
     * Request code the target fragment receives both for a matched OTP and for a relayed
     * failed-event result.
     */
    public static final int REQUEST_CODE_OTP = 910;

    private OrderData orderDisplayData;

    /**
     * Filled in on the first resend tap, before any morph changes the button, so morphToSquare can
     * return it to its original size. Until then it is 0.
     */
    private int animBtnH;
    private int animBtnW;
    /**
     * Original button background saved on the first tap and reapplied by morphToSquare. It is null
     * before any tap.
     */
    private Drawable bgndDraw;
    private Context context;

    /**
     * 1 means the button is square and the next tap starts the loading morph. 0 means it is
     * loading. Every resend outcome resets it to 1.
     */
    public int morphCounter = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The arguments must hold an OrderData under KEY_ORDER_DISPLAY_DATA; later code
        // dereferences it and its verify data without null checks.
        orderDisplayData = (OrderData) getArguments().getSerializable(KEY_ORDER_DISPLAY_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_otp, container, false);
        // Cached for the focus listener, which needs a Context to reach the input method service.
        context = getContext();
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        otpEditText = view.findViewById(R.id.otp_editText);
        otpEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    //close keyboard
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else{
                    // On gaining focus, the dialog window is asked to keep the soft keyboard
                    // shown.
                    getDialog().getWindow().
                            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        otpMsg = view.findViewById(R.id.otp_msg);
        resendOtp = view.findViewById(R.id.btn_resend_otp);
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is captured only while it is still unset, so later taps, which may
                // happen while the button is morphed, do not overwrite the original measurements.
                if (animBtnH == 0)
                    animBtnH = resendOtp.getHeight();
                if (animBtnW == 0)
                    animBtnW = resendOtp.getWidth();

                if (bgndDraw == null)
                    bgndDraw = resendOtp.getBackground();

                // The morph starts and the button is disabled before the request goes out, so
                // repeated taps cannot queue duplicate resends.
                animButtonMorph(resendOtp);
                otpEditText.clearFocus();
                resendOtp.setEnabled(false);
                resendOtp();
            }
        });

        getOtpCode = view.findViewById(R.id.btn_get_otp);
        getOtpCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show dialog of failure reasons
                otpEditText.clearFocus();
                FailedEventDialogFragment failedEventDialogFragment = new FailedEventDialogFragment();
                Bundle args = new Bundle();
                // The failed-event dialog gets the order id, the OTP event type and the full order
                // data. Targeting it at this fragment with REQUEST_CODE_NO_OTP sends its result to
                // onActivityResult here.
                args.putString("orderId", orderDisplayData.getOrderId());
                args.putInt("eventTypeId", FailedEventDialogFragment.KEY_TYPE_OTP);
                args.putSerializable(ORDER_DISPLAY_DATA, orderDisplayData);
                failedEventDialogFragment.setArguments(args);
                failedEventDialogFragment.setTargetFragment(OtpDialogFragment.this, FailedEventDialogFragment.REQUEST_CODE_NO_OTP);
                failedEventDialogFragment.show(getActivity().getSupportFragmentManager(),
                        FailedEventDialogFragment.class.getCanonicalName());
            }
        });

        // validate as soon as the entered text reaches the expected OTP length
        final int otpLength = orderDisplayData.getVerifyData().getOtpDelivery().length();
        // The field is at least as many ems wide as the expected OTP has characters; a 4-character
        // OTP gives a minimum of 4 ems.
        otpEditText.setMinEms(otpLength);
        otpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exact length match triggers validation. With a 4-character OTP, typing
                // the fourth character calls validateOtp. A wrong entry is then cleared, which
                // fires this listener again with length 0, so no second validation happens.
                if (s.length() == otpLength) {
                    validateOtp(s);
                }
            }
        });
    }

    /**
     * Hides any previous message, empties the field and asks the server to resend the OTP for this
     * order. A null view is passed to the wrapper because this dialog is not a BaseView.
     */
    private void resendOtp() {
        otpMsg.setVisibility(View.GONE);
        otpEditText.setText("");
        Call<NetworkApis.StatusAndMsgResponseData> call = RadagastApp.getInstance().getNetworkWrapperSingleton()
                .getClient().resendDeliveryOtpCall(orderDisplayData.getOrderId());
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, null,
                false, new NetworkWrapperSingleton.NetworkCallback<NetworkApis.StatusAndMsgResponseData>() {
                    @Override
                    public void onResponse(Call<NetworkApis.StatusAndMsgResponseData> call,
                                           Response<NetworkApis.StatusAndMsgResponseData> response) {
                        if (response.isSuccessful()) {
                                // On success the button morphs to its success state at once, and
                                // 1000 ms later it goes back to square and accepts touches again.
                                UiUtils.morphToSuccess(getContext(), resendOtp, 0);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        morphToSquare(resendOtp, 500);
                                        resendOtp.unblockTouch();
                                    }
                                }, 1000);
                                morphCounter = 1;
                                resendOtp.setEnabled(true);
                                // The resend hint is shown only when the reply says exactly "SMS
                                // Sent" with status "1". Other successful replies only restore the
                                // button.
                                if (response.body().getMessage().equals("SMS Sent") && response.body().getStatus().equals("1")){
                                    otpMsg.setText(getText(R.string.request_to_resend_code));
                                    otpMsg.setVisibility(View.VISIBLE);
                                }
                        } else if (response.code()==400){
                            Toast.makeText(getContext(), "Max attempts reached", Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(getContext(), "Error! Please Try Again.", Toast.LENGTH_SHORT).show();
                        }
                        // A refused resend leaves the button as it was before the tap.
                        if (!response.isSuccessful()) {
                            morphToSquare(resendOtp, 500);
                            resendOtp.unblockTouch();
                            morphCounter = 1;
                            resendOtp.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<NetworkApis.StatusAndMsgResponseData> call, Throwable t) {
                        // A transport failure restores the button the same way a refused reply
                        // does, so the user can tap again.
                        morphToSquare(resendOtp, 500);
                        resendOtp.unblockTouch();
                        morphCounter = 1;
                        resendOtp.setEnabled(true);
                        Toast.makeText(getContext(),"Max attempts reached",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Compares the typed text with the expected OTP, ignoring case. On a match it shows a
     * verifying message, builds an Intent with verify_type "delivery" and the typed otp, and
     * delivers it 1000 ms later. On a mismatch it clears the input and shows the delivery-code
     * error.
     */
    private void validateOtp(Editable s) {
        if (orderDisplayData.getVerifyData().getOtpDelivery().equalsIgnoreCase(s.toString())) {
            otpMsg.setVisibility(View.VISIBLE);
            otpMsg.setText("Verifying OTP...");
            otpEditText.clearFocus();
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("verify_type", "delivery");
            resultIntent.putExtra("otp", s.toString());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the Handler's looper after the delay. If the dialog was dismissed in
                    // the meantime, it still delivers the result.
                    getTargetFragment().onActivityResult(REQUEST_CODE_OTP, Activity.RESULT_FIRST_USER,
                            resultIntent);
                    // Allowing state loss means the dismissal does not throw if it runs after the
                    // host has saved its state.
                    dismissAllowingStateLoss();
                }
            }, 1000);

        } else {
            s.clear();
            otpMsg.setText(getResources().getText(R.string.app_error_in_delivery_code));
            otpMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FailedEventDialogFragment.REQUEST_CODE_NO_OTP && resultCode == Activity.RESULT_FIRST_USER) {
            if (data != null)
                getTargetFragment().onActivityResult(REQUEST_CODE_OTP, Activity.RESULT_FIRST_USER, data);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        Log.e("OtpDialogFragment", "cancelled dialog");
        // Runs on every destruction, including the dismissal after a successful match, so the
        // target receives this cancel code with null data after any earlier result too.
        getTargetFragment().onActivityResult(FailedEventDialogFragment.REQUEST_CODE_CANCEL_DIALOG,
                Activity.RESULT_FIRST_USER, null);
        super.onDestroy();
    }

    /**
     * Toggles the button state. At 1 it sets 0 and shows the progress loading animation. At 0 it
     * sets 1 and morphs back to square. The resend click always arrives at 1, because every
     * response path resets the counter.
     */
    private void animButtonMorph(IndeterminateProgressButton btnMorph) {
        if (morphCounter == 0) {
            morphCounter++;
            morphToSquare(btnMorph, 500);
        } else if (morphCounter == 1) {
            morphCounter = 0;
            UiUtils.buttonProgressLoading(getContext(), btnMorph);
        }
    }

    public void morphToSquare(IndeterminateProgressButton btnMorph, int duration) {
        // Skipped when the fragment is detached, for example when a resend reply or the delayed
        // runnable arrives after dismissal.
        if (getContext() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // setBackgroundDrawable is used below API 16, where setBackground does not exist.
                btnMorph.setBackgroundDrawable(bgndDraw);
            } else
                btnMorph.setBackground(bgndDraw);
            // Restores the captured width and height. Before the first resend tap these are 0,
            // which would morph the button to zero size.
            MorphingButton.Params square = MorphingButton.Params.create()
                    .duration(duration)
                    .cornerRadius((int) getContext().getResources().getDimension(R.dimen.mb_corner_radius_2))
                    .width(animBtnW)
                    .height(animBtnH)
                    .color(UiUtils.getColor(R.color.mb_blue))
                    .colorPressed(UiUtils.getColor(R.color.mb_blue))
                    .text("RESEND OTP");
            btnMorph.morph(square);
        }
    }
}

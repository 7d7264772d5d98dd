/*
 * Drives the OTP entry screen, which is opened with a phone number and the action from the login
 * reply. Arguments are read in onCreate, widgets and click handlers are bound in onCreateView, and
 * user actions go to the presenter, which calls back into the view methods to update the timer,
 * errors and navigation. Between onStart and onStop the presenter is registered on the default
 * EventBus, so an OTP read from SMS can fill the field and trigger verification without a tap.
 */
package in.miberel.radagast.login.otp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.onboarding.OnboardingActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class OtpFragment extends BasePresenterFragment<OtpContract.Presenter, OtpContract.View> implements OtpContract.View {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PHONE = "arg_phone_number";
    private static final String ARG_ACTION = "arg_action";
    /**
     * Returned by tag() and passed to the presenter factory.
     */
    private static final String TAG = "OtpFragment";
    private String phoneNumber, action;
    private EditText otpEditText;
    private TextInputLayout otpTextInputLayout;
    private Button otpVerifyBtn;
    private TextView timerTv, phoneTv, mobileChangeTv;
    private ImageView editMobileIcon;
    private LinearLayout newRiderLayout;
    private OtpContract.Presenter presenter;
    private View rootView;



    /**
     * Keeps the number and action in the arguments bundle rather than only in fields, so they come
     * back when the system recreates the fragment.
     */
    public static OtpFragment newInstance(@NonNull String phoneNumber, @NonNull String action) {

        OtpFragment fragment = new OtpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHONE, phoneNumber);
        args.putString(ARG_ACTION, action);
        fragment.setArguments(args);

        return fragment;
    }

    public OtpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onCreateView, which uses both values for the phone label
        // and the new-rider section.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString(ARG_PHONE);
            action = getArguments().getString(ARG_ACTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_otp, container, false);
        setToolbarTitle("Mobile Verification");
        otpTextInputLayout = rootView.findViewById(R.id.textInputLayout_otp);
        newRiderLayout = rootView.findViewById(R.id.linearLayout_newrider);
        phoneTv = rootView.findViewById(R.id.textView_phone);
        mobileChangeTv = rootView.findViewById(R.id.textView_mobileChange);
        timerTv = rootView.findViewById(R.id.textView_timer);
        editMobileIcon = rootView.findViewById(R.id.imageView_editMobile);
        otpEditText = otpTextInputLayout.getEditText();
        otpVerifyBtn = rootView.findViewById(R.id.button_verifyotp);

        // Sends whatever the field holds; the presenter does the checking and shows an error for a
        // code that fails its number check.
        otpVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(getContext());
                presenter.verifyOtp(phoneNumber, action, otpEditText.getText().toString());

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("action", action);
                Analytics.triggerEvent("Let me in", hashMap, getContext());
            }
        });


        mobileChangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(getContext());
                presenter.clickedMobileChange();

                Analytics.triggerEvent("Change Mobile Number", getContext());
            }
        });


        // The pencil icon and the change-number text run the same steps, so both lead back through
        // the presenter's clickedMobileChange.
        editMobileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.hideKeyboard(getContext());
                presenter.clickedMobileChange();

                Analytics.triggerEvent("Change Mobile Number", getContext());
            }
        });


        phoneTv.setText(phoneNumber);

        toggleNewRiderLayout(action);


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the presenter receives SMS OTP events
        // only while the screen is visible, and each register is paired with one unregister.
        EventBus.getDefault().register(presenter);
        // Restarts the timer from the presenter's remaining time, so returning to the screen
        // resumes the countdown instead of starting a new minute.
        presenter.startCountdownTimer();
    }

    /**
     * The comparison ignores case, so "ONBOARD" and "onboard" both show the new-rider section;
     * every other action hides it.
     */
    private void toggleNewRiderLayout(@NonNull String action) {
        if (action.equalsIgnoreCase("ONBOARD")) {
            newRiderLayout.setVisibility(View.VISIBLE);
        } else {
            newRiderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void enableResendBtn() {
        // Turns the timer label into the resend control: underlined bold blue text with a click
        // handler that asks the presenter to resend.
        timerTv.setText(StringUtils.underlineText("Resend OTP"));
        StringUtils.boldTextView(timerTv);
        timerTv.setTextColor(ContextCompat.getColor(getContext(), R.color.mb_blue));

        timerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.resendOtpClicked(phoneNumber);

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mobile_number", phoneNumber);
                Analytics.triggerEvent("Resend Otp", hashMap, getContext());
            }
        });
    }

    @Override
    public void restartCountdown() {
        timerTv.setTextColor(ContextCompat.getColor(getContext(), R.color.default_text));
        // Removing the listener stops resend presses while the countdown runs; the "1:00" text
        // matches the presenter's full 60-second reset before the restart.
        timerTv.setOnClickListener(null);
        timerTv.setTypeface(null, Typeface.NORMAL);
        timerTv.setText("1:00");

        presenter.startCountdownTimer();
    }

    @Override
    public void startOnboarding() {
        Intent intent = new Intent(getContext(), OnboardingActivity.class);
        // Unlike openMainActivity, the host activity is not finished here, so back returns to this
        // screen.
        startActivity(intent);
    }

    @Override
    public void openMainActivity() {
        Analytics.triggerLogin(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        startActivity(intent);
        // Finishing the host activity means back does not return to this activity after a
        // successful login.
        getActivity().finish();
    }


    @Override
    public void setTimerText(long millisUntilFinished) {
        // The remaining milliseconds arrive on each one-second tick, and DateTimeUtils turns them
        // into the label text.
        timerTv.setText(DateTimeUtils.getCountDownTimeFormat(millisUntilFinished));
    }

    @Override
    public void showOtpError(@NonNull String s) {
        otpTextInputLayout.setError(s);
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setOtp(@NonNull String otp) {
        // Fills the field with an OTP read from SMS so the rider sees the code being verified.
        otpEditText.setText(otp);
    }

    @Override
    public void openWelcomeFrag() {
        // Pops the top back-stack entry of the host activity, leaving this screen for the one
        // beneath it.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void storeVerifiedMobileNumber(@NonNull String phoneNumber) {
        // Saves the verified number as the rider number in shared preferences; the presenter calls
        // this before routing on a VERIFIED reply.
        SharedPrefs.getInstance().setRiderNumber(phoneNumber);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(presenter);
    }

    @NonNull
    @Override
    protected PresenterFactory<OtpContract.Presenter> getPresenterFactory() {
        return new OtpPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull OtpContract.Presenter presenter) {
        this.presenter = presenter;

    }

    @Override
    protected int loaderId() {
        return 103;
    }


    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
    }
}

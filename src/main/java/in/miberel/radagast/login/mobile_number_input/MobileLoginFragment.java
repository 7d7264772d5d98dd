/*
 * Hosts the mobile-number screen: it inflates the input field and submit button, hands the typed
 * number to the presenter on submit, and shows the presenter's outcomes as a field error, a
 * snackbar, or a pushed OTP screen. The presenter reference arrives through
 * onPresenterCreatedOrRestored, so onClick relies on that callback having run before the button is
 * pressed.
 */
package in.miberel.radagast.login.mobile_number_input;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.login.otp.OtpFragment;
import in.miberel.radagast.mvp.BasePresenterFragment;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.utils.UiUtils;

import java.util.HashMap;

public class MobileLoginFragment extends BasePresenterFragment<MobileLoginContract.Presenter, MobileLoginContract.View>
        implements MobileLoginContract.View, View.OnClickListener {

    private EditText editText;
    private TextInputLayout textInputLayout;
    private MobileLoginContract.Presenter presenter;
    private View rootView;


    public static MobileLoginFragment newInstance() {
        return new MobileLoginFragment();
    }

    public MobileLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        textInputLayout = rootView.findViewById(R.id.textinputlayout_mobile);
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);

        editText = textInputLayout.getEditText();
        // Restores text saved under the "MOBILE" key after recreation, so the number the rider
        // typed survives; on a first launch the field starts empty.
        if (savedInstanceState != null) {
            editText.setText(savedInstanceState.getString("MOBILE"));
        }

        setToolbarTitle("Login/Signup");

        return rootView;
    }

    @Override
    public void phoneError() {
        textInputLayout.setError("Enter valid mobile number");
    }

    @Override
    public void openOtpFrag(@NonNull String phoneNumber, @NonNull String action) {
        // Pushes an OTP screen carrying the number and the server action unchanged, so the action
        // keeps whatever case the server sent.
        addToBackStackWithTransitions(getContext(), OtpFragment.newInstance(phoneNumber, action));
    }

    @NonNull
    @Override
    protected String tag() {
        return null;
    }

    @NonNull
    @Override
    protected PresenterFactory getPresenterFactory() {
        return new MobileLoginPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull MobileLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int loaderId() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        UiUtils.hideKeyboard(getContext());
        // Clears any earlier error before resubmitting, so a stale message does not stay under a
        // corrected number; the presenter sets it again if the new input also fails validation.
        textInputLayout.setError("");
        presenter.startLogin(editText.getText().toString());

        // The event is logged on every press, including presses the presenter rejects as invalid,
        // and it records the raw field text.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile_number", editText.getText().toString());
        Analytics.triggerEvent("Verify Mobile Number", hashMap, getContext());
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
        NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
    }
}

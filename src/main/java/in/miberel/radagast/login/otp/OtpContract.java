/*
 * Defines the OTP screen's MVP contract. The presenter verifies a code, runs the resend countdown,
 * resends the OTP and handles the change-number request; the view updates timer, error and OTP
 * text, navigates to main, onboarding or back, stores the verified number, and returns the phone
 * number and action it was opened with.
 */
package in.miberel.radagast.login.otp;

import android.support.annotation.NonNull;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

public interface OtpContract {
    interface Presenter extends BasePresenter<View> {

        void verifyOtp(@NonNull String phoneNumber, @NonNull String action, @NonNull String otpString);
        void startCountdownTimer();
        void clickedMobileChange();
        void resendOtpClicked(@NonNull String phoneNumber);
    }

    interface View extends BaseView<Presenter> {

        void enableResendBtn();

        void restartCountdown();

        void startOnboarding();

        void openMainActivity();

        void setTimerText(long millisUntilFinished);

        void showOtpError(@NonNull String s);

        String getPhoneNumber();

        String getAction();

        void setOtp(@NonNull String otp);

        void openWelcomeFrag();

        void storeVerifiedMobileNumber(@NonNull String phoneNumber);
    }
}

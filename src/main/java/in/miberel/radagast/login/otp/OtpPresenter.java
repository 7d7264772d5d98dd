/*
 * Runs OTP verification and the resend countdown for the OTP screen. A code typed by the rider or
 * delivered as an SMS event goes through verifyOtp, which picks an endpoint by action. On a
 * VERIFIED reply it stores the number and then either saves rider details and opens main or starts
 * onboarding. One CountDownTimer at a time counts down the time kept in millisInFuture; when it
 * ends the view offers a resend, and a successful resend resets the time to a full minute and
 * restarts it.
 */
package in.miberel.radagast.login.otp;

import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;

import com.crashlytics.android.Crashlytics;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.login.welcome.LoginData;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.RiderLifecycleUtils;
import in.miberel.radagast.utils.StringUtils;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class OtpPresenter implements OtpContract.Presenter {

    @Nullable
    private OtpContract.View view;
    /**
     * Full countdown length: 60,000 ms, which is one minute.
     */
    private static final int COUNTDOWN_MILLIS = 60000;
    private CountDownTimer countDownTimer = null;
    /**
     * Remaining countdown time, updated on every tick so a restarted timer resumes; for example,
     * if the last tick saw 42,000 ms, the next startCountdownTimer counts down from 42 seconds.
     */
    private long millisInFuture = COUNTDOWN_MILLIS;


    @Override
    public void onViewAttached(OtpContract.View view) {
        this.view = view;
    }

    /**
     * EventBus delivers this only while the fragment has the presenter registered; the code is
     * shown in the field and then verified with the number and action read back from the view.
     */
    @Subscribe
    public void onOtpReceived(SmsReceiver.OtpEvent otpEvent) {
        final String otp = otpEvent.getOtp();
        if (view != null) {
            view.setOtp(otp);
            verifyOtp(view.getPhoneNumber(), view.getAction(), otp);
        }
    }

    @Override
    public void verifyOtp(@NonNull final String phoneNumber, @NonNull final String action, @NonNull String otp) {

        if (view == null) {
            return;
        }

        // A code that fails the StringUtils number check shows "Invalid OTP" and sends nothing.
        if (!StringUtils.isValidNumberString(otp)) {
            view.showOtpError("Invalid OTP");
            return;
        }
        // Clears the previous error before the request so a stale message is not shown while
        // verifying.
        view.showOtpError("");

        JSONObject otpDetails = NetworkParams.getParamsForOtpVerification(phoneNumber, otp);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, otpDetails.toString());

        Call<VerifyOtpResponseData> call;

        // Actions equal to "login" in any case use otpVerificationHl; every other action, ONBOARD
        // included, uses otpVerificationFrodo.
        if (action.equalsIgnoreCase("login")) {
            call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().otpVerificationHl(body);
        } else {
            call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().otpVerificationFrodo(body);
        }

        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, true, new NetworkWrapperSingleton.NetworkCallback<VerifyOtpResponseData>() {
            @Override
            public void onResponse(Call<VerifyOtpResponseData> call, Response<VerifyOtpResponseData> response) {
                if (view != null && response.isSuccessful()) {
                    VerifyOtpResponseData verifyOtpResponseData = response.body();
                    // VERIFIED and INCORRECT OTP are expected; any other message, such as an
                    // expired OTP, is shown as the OTP error.
                    if (verifyOtpResponseData.getMessage().equalsIgnoreCase("VERIFIED")) {
                        // The number is saved before routing, so it is stored on the login and
                        // onboarding paths and also for an unknown action.
                        view.storeVerifiedMobileNumber(phoneNumber);
                        otpVerifiedSuccessfully(view, action, verifyOtpResponseData);
                    } else if (verifyOtpResponseData.getMessage().equalsIgnoreCase("INCORRECT OTP")) {
                        view.showOtpError("Incorrect OTP");
                    } else {
                        view.showOtpError(verifyOtpResponseData.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyOtpResponseData> call, Throwable t) {

            }
        });
    }

    private void otpVerifiedSuccessfully(OtpContract.View view, String action, VerifyOtpResponseData verifyOtpResponseData) {
        // Only a login saves the rider id, token, name, city and cluster; onboarding starts
        // without them, and an unknown action is reported to Crashlytics as a non-fatal exception
        // with no change on screen.
        if (action.equalsIgnoreCase("LOGIN")) {
            RiderLifecycleUtils.saveRiderInfo(verifyOtpResponseData.getRiderId(), verifyOtpResponseData.getToken(),
                    verifyOtpResponseData.getFullName(), verifyOtpResponseData.getCity(),
                    verifyOtpResponseData.getClusterName());
            view.openMainActivity();
        } else if (action.equalsIgnoreCase("ONBOARD")) {
            view.startOnboarding();
        } else {
            Crashlytics.logException(new IllegalArgumentException("Unknown login action: " + action));
        }
    }

    @Override
    public void startCountdownTimer() {
        // Cancelling the old timer first keeps at most one timer ticking, so two timers never
        // write the label at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Ticks every 1,000 ms and starts from millisInFuture, not always from the full minute.
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                millisInFuture = millisUntilFinished;
                if (view != null) {
                    view.setTimerText(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (view != null) {
                    countDownTimer = null;
                    view.enableResendBtn();
                }
            }
        }.start();
    }


    @Override
    public void onViewDetached() {
        view = null;
    }

    @Override
    public void onDestroyed() {
        // Stops the timer when the presenter itself is destroyed so no more ticks arrive.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void clickedMobileChange() {
        if (view != null) {
            view.openWelcomeFrag();
        }
    }

    @Override
    public void resendOtpClicked(@NonNull final String phoneNumber) {
        // Repeats the login-initiation request that the mobile-number screen sends, which triggers
        // a new OTP SMS.
        JSONObject objects = NetworkParams.getParamsForLoginInitiation(phoneNumber);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, objects.toString());
        Call<LoginData> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().loginInitiation(body);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, view, true, new NetworkWrapperSingleton.NetworkCallback<LoginData>() {
            @Override
            public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                if (view != null && response.isSuccessful()) {
                    view.showSnackbar("OTP SMS resent successfully", Snackbar.LENGTH_LONG, R.color.white);
                    // The reset must come before restartCountdown, which calls
                    // startCountdownTimer; in the other order the new timer would start from the
                    // leftover time, which is under one second after a finished countdown.
                    millisInFuture = COUNTDOWN_MILLIS;
                    view.restartCountdown();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

}

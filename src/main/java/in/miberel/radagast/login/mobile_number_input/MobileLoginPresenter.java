/*
 * Validates a mobile number, starts login on the server, then routes the reply to the attached
 * view. The view is held only between attach and detach, and the network callback reads the field
 * when the reply arrives, so a reply that lands after detach is dropped.
 */
package in.miberel.radagast.login.mobile_number_input;

import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.login.welcome.LoginData;
import in.miberel.radagast.network.NetworkParams;
import in.miberel.radagast.network.NetworkWrapperSingleton;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.StringUtils;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MobileLoginPresenter implements MobileLoginContract.Presenter {

    @Nullable
    private MobileLoginContract.View mobileLoginView;

    @Override
    public void onViewAttached(MobileLoginContract.View view) {
        mobileLoginView = view;
    }

    @Override
    public void onViewDetached() {
        mobileLoginView = null;
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void startLogin(@Nullable final String phoneNumber) {
        // Invalid input stops here with a field error and no request; if no view is attached, the
        // input is rejected with nothing shown.
        if (!StringUtils.isValidMobileString(phoneNumber)) {
            if (mobileLoginView != null) {
                mobileLoginView.phoneError();
            }
            return;
        }
        JSONObject objects = NetworkParams.getParamsForLoginInitiation(phoneNumber);
        RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, objects.toString());
        Call<LoginData> call = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient().loginInitiation(body);
        RadagastApp.getInstance().getNetworkWrapperSingleton().enqueue(call, mobileLoginView, true, new NetworkWrapperSingleton.NetworkCallback<LoginData>() {
            @Override
            public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                // Only HTTP-success replies with a view still attached are handled; anything else
                // leaves the screen as it is.
                if (mobileLoginView != null && response.isSuccessful()) {
                    LoginData loginData = response.body();
                    String action = loginData.getAction();
                    // Matching ignores case, but the original action string is passed on: a reply
                    // of "login" selects LOGIN and opens OTP with "login". Actions outside the
                    // three cases fall through with no change on screen.
                    switch (action.toUpperCase()) {
                        case "LOGIN": {
                            mobileLoginView.openOtpFrag(phoneNumber, action);
                            break;
                        }

                        case "ONBOARD": {
                            mobileLoginView.openOtpFrag(phoneNumber, action);
                            break;
                        }

                        // A restricted number gets the server's own message in a long snackbar
                        // instead of moving on to OTP entry.
                        case "RESTRICT": {
                            mobileLoginView.showSnackbar(loginData.getMessage(), Snackbar.LENGTH_LONG, R.color.white);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }
}

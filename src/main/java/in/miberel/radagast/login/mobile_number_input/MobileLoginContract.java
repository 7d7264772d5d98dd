/*
 * Defines the two MVP interfaces for mobile-number entry: the presenter validates and submits a
 * number, and the view shows a number error or opens OTP entry.
 */
package in.miberel.radagast.login.mobile_number_input;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.miberel.radagast.mvp.BasePresenter;
import in.miberel.radagast.mvp.BaseView;

public class MobileLoginContract {

    public interface Presenter extends BasePresenter<View> {

        void startLogin(@Nullable String enteredPhoneNumber);
    }

    public interface View extends BaseView<Presenter> {
        void phoneError();
        void openOtpFrag(@NonNull String phoneNumber, @NonNull String action);
    }
}

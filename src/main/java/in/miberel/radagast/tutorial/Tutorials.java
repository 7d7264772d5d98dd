package in.miberel.radagast.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.analytics.Analytics;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;

/**
 * One-time hints: each is a small popup under the view it explains, shown once per install and
 * recorded in {@link TutorialSharedPreferences}. Only one hint shows at a time; a hint asked for
 * while another shows is tried again on its next call. A tap anywhere closes the hint.
 */
public class Tutorials {

    private static final int DUTY_TOGGLE_TUT = 1;
    private static final int MY_PROFILE_TUT = 2;
    private static final int BANK_ACCOUNT_TUT = 3;
    private static final int ACCEPT_TUT = 4;

    /** Property of the analytics event: the time the hint was shown. */
    private static final String SHOWN_AT = "Shown At";

    public static void showDutyToggleTut(MainActivity activity, Toolbar toolbar) {
        // The duty switch sits at the end of the toolbar.
        show(activity, toolbar, Gravity.END, DUTY_TOGGLE_TUT,
                R.string.tut_duty_toggle, "Duty Toggle Tutorial");
    }

    public static void showMyProfileTut(BasePresenterActivity activity, TextView profileView) {
        show(activity, profileView, Gravity.START, MY_PROFILE_TUT,
                R.string.tut_my_profile, "My Profile Tutorial");
    }

    public static void showBankAccount(BasePresenterActivity activity, ImageView bankIcon) {
        show(activity, bankIcon, Gravity.START, BANK_ACCOUNT_TUT,
                R.string.tut_bank_account, "Bank Account Tutorial");
    }

    public static void showAcceptTut(BasePresenterActivity activity, LinearLayout acceptButton) {
        show(activity, acceptButton, Gravity.START, ACCEPT_TUT,
                R.string.tut_accept, "Accept Tutorial");
    }

    /**
     * Posted to the anchor, so the popup goes up once the anchor is in a window; an anchor that
     * never gets there shows nothing and leaves the hint for a later call.
     */
    private static void show(final Activity activity, final View anchor, final int gravity,
                             final int tutId, @StringRes final int hint, final String eventName) {
        final TutorialSharedPreferences preferences = TutorialSharedPreferences.getInstance();
        if (preferences.hasFired(tutId) || preferences.isTutShowing()) {
            return;
        }
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // Checked again here: several calls may have been posted before one showed.
                if (activity.isFinishing() || preferences.hasFired(tutId) || preferences.isTutShowing()) {
                    return;
                }
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        activity.getResources().getDisplayMetrics());
                TextView hintView = new TextView(activity);
                hintView.setText(hint);
                hintView.setTextColor(Color.WHITE);
                hintView.setPadding(padding, padding, padding, padding);
                hintView.setMaxWidth(activity.getResources().getDisplayMetrics().widthPixels * 3 / 4);

                final PopupWindow popup = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, false);
                popup.setBackgroundDrawable(new ColorDrawable(0xEE37474F));
                // A tap outside the hint closes it and still reaches the screen below.
                popup.setOutsideTouchable(true);
                hintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                    }
                });
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        preferences.setTutShowing(false);
                    }
                });
                // The hint goes with its anchor, e.g. when the screen closes or the row scrolls
                // away, so the showing flag is always cleared.
                anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Nothing to do: the hint is only shown while attached.
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        anchor.removeOnAttachStateChangeListener(this);
                        popup.dismiss();
                    }
                });

                preferences.setTutShowing(true);
                preferences.setFired(tutId);
                popup.showAsDropDown(anchor, 0, 0, gravity);
                Analytics.triggerTutEvent(activity, eventName, SHOWN_AT);
            }
        });
    }
}

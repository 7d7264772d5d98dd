/*
 * Drives the drop screen of a collected order under Robolectric. Each test sets the order's state
 * on the backend, opens the app for the rider and opens the order's card. It then swipes a
 * SwipeButton, answers the dialog that follows, and waits for the backend status and the local
 * database to change. openDrop clicks a card and waits for DropFragment before returning that
 * fragment's view. Backend order records are read and written only inside synchronized (backend),
 * as the OrderCase helpers do.
 */
package in.miberel.radagast.order_drop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import backend.OrdersApi;

import in.miberel.radagast.R;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.failed_event.FailedEventDialogFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.orders.OrderCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DropTest extends OrderCase {

    /**
     * Clicks the card and waits until the current fragment is a DropFragment, so the returned view
     * belongs to the drop screen and not the list; cardOf returns null off the list, so this must
     * be called while the list is showing.
     */
    private View openDrop(MainActivity main, String orderId) {
        cardOf(main, orderId).performClick();
        waitFor("the drop screen", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof DropFragment);
        return BasePresenterActivity.getFragmentFromCurrentActivity(main).getView();
    }

    @Test
    public void deliveredWithTheCustomersOtpAfterAWrongOneAndAResend() {
        serverStatus("ORD1001", OrdersApi.COLLECTED);
        synchronized (backend) {
            // The order is given one slot entry so the test can check that the slot layout stays
            // hidden on the drop screen even when a slot exists.
            orders().orders.get("ORD1001").slot = java.util.List.of("2024-01-15 11:00:00");
        }
        MainActivity main = appWithOrders();
        View drop = openDrop(main, "ORD1001");
        assertFalse(drop.findViewById(R.id.slot_layout).isShown());
        swipe(drop.findViewById(R.id.btn_delivered));
        // Dialog fragments are looked up in the fragment manager by their canonical class name as
        // the tag.
        String tag = OtpDialogFragment.class.getCanonicalName();
        waitFor("the OTP dialog", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View otp = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        EditText entry = otp.findViewById(R.id.otp_editText);
        // A wrong code shows the error straight away, so the assertion runs with no clock advance
        // in between.
        entry.setText("1111");
        assertTrue(showsText(otp, "Incorrect OTP. Please try again."));

        // Resend must send an SMS to the customer carrying 4321, the same code that then completes
        // the delivery below.
        otp.findViewById(R.id.btn_resend_otp).performClick();
        waitFor("the resent OTP", () -> showsText(otp, "The OTP has been sent to the customer again. Please ask for it."));
        assertTrue(backend.lastSms("9988776655").contains("4321"));
        entry.setText("4321");
        // runFor lets delayed posts on the main looper run, so any delay after the correct code is
        // typed has passed before the backend status is polled.
        runFor(1000);
        waitFor("the delivered order", () -> serverStatus("ORD1001") == OrdersApi.DELIVERED);
        // The delivered order must leave the local database; runUntil advances the main looper by
        // 100 ms on each check while waiting for that.
        runUntil("the order removed", () -> DbSingleton.getInstance().readOrderData("ORD1001") == null);
    }

    @Test
    public void magicDeliveryShowsItsDialogAndNotDeliveredTakesAReason() {
        // Two collected orders: ORD1001 ends undelivered with a reason, and ORD1002, which carries
        // magic order timestamps as NewOrderTest checks, ends delivered with the magic dialog.
        serverStatus("ORD1001", OrdersApi.COLLECTED);
        serverStatus("ORD1002", OrdersApi.COLLECTED);
        loginAs(RIDER);
        // The activity is built through an ActivityController rather than launch so the test can
        // later pause, stop, restart and resume it.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = app.get();
        waitFor("the order list", () -> cardOf(main, "ORD1001") != null);

        View drop = openDrop(main, "ORD1001");
        // The rider leaves the app for a moment and comes back to finish
        app.pause().saveInstanceState(new Bundle()).stop();
        // The drop view found before the stop is still used after resume, which checks that the
        // same screen's buttons keep working across a stop and restart.
        app.restart().resume();
        swipe(drop.findViewById(R.id.btn_not_delivered));
        String tag = FailedEventDialogFragment.class.getCanonicalName();
        // The wait also requires the RadioGroup to hold three buttons, so no reason is picked
        // before they are all added.
        waitFor("the reasons", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((RadioGroup) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.radiogroup_not_delivered)).getChildCount() == 3);
        View reasons = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((RadioButton) ((RadioGroup) reasons.findViewById(R.id.radiogroup_not_delivered)).getChildAt(2)).setChecked(true);
        // Button index 2 is checked before submit, and the backend must then record its label,
        // Wrong address, as the event remarks.
        reasons.findViewById(R.id.btn_submit_options_not_delivered).performClick();
        runFor(1000);
        waitFor("the undelivered order", () -> serverStatus("ORD1001") == OrdersApi.UNDELIVERED);
        synchronized (backend) {
            assertEquals("Wrong address", orders().orders.get("ORD1001").eventRemarks);
        }

        // The list must return with the second card and an empty back stack, so the drop screen of
        // the first order is not left stacked underneath.
        runUntil("the other card", () -> cardOf(main, "ORD1002") != null);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        swipe(openDrop(main, "ORD1002").findViewById(R.id.btn_delivered));
        waitFor("the delivered order", () -> serverStatus("ORD1002") == OrdersApi.DELIVERED);
        // The magic dialog is a plain Dialog and not a tagged fragment, so it is found as
        // ShadowDialog's latest dialog and matched by its text.
        waitFor("the magic dialog", () -> ShadowDialog.getLatestDialog() != null
                && showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "It's a Magic Delivery!"));
        Dialog magic = ShadowDialog.getLatestDialog();
        assertTrue(showsText(magic.getWindow().getDecorView(), "You have earned \u20b950"));
        // Removal of the order is checked only after the magic dialog is confirmed.
        magic.findViewById(R.id.btn_magic_confirm).performClick();
        runUntil("the order removed", () -> DbSingleton.getInstance().readOrderData("ORD1002") == null);
    }

    @Test
    public void otpNotAvailableTakesAReasonAndDeliversOnceResendsRunOut() {
        // With podResends already at 3, the backend refuses another resend; the rider then takes
        // the no-OTP path, which still ends in DELIVERED.
        serverStatus("ORD1001", OrdersApi.COLLECTED);
        synchronized (backend) {
            orders().orders.get("ORD1001").podResends = 3;
        }
        MainActivity main = appWithOrders();
        swipe(openDrop(main, "ORD1001").findViewById(R.id.btn_delivered));
        String otpTag = OtpDialogFragment.class.getCanonicalName();
        waitFor("the OTP dialog", () -> main.getSupportFragmentManager().findFragmentByTag(otpTag) != null);
        View otp = main.getSupportFragmentManager().findFragmentByTag(otpTag).getView();
        otp.findViewById(R.id.btn_resend_otp).performClick();
        waitFor("the refused resend", () -> "Max attempts reached".equals(ShadowToast.getTextOfLatestToast()));
        // A refused resend only shows the toast and leaves the resend button enabled.
        assertTrue(otp.findViewById(R.id.btn_resend_otp).isEnabled());

        // btn_get_otp opens the reasons dialog for delivering without the code; that list has two
        // reasons, not the three of the not-delivered list.
        otp.findViewById(R.id.btn_get_otp).performClick();
        String tag = FailedEventDialogFragment.class.getCanonicalName();
        runUntil("the reasons", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((RadioGroup) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.radiogroup_not_delivered)).getChildCount() == 2);
        View reasons = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((RadioButton) ((RadioGroup) reasons.findViewById(R.id.radiogroup_not_delivered)).getChildAt(1)).setChecked(true);
        // Reason index 1 must reach the backend as event type 2 with its label, and podResends
        // must still be 3, so the refused resend was not counted.
        reasons.findViewById(R.id.btn_submit_options_not_delivered).performClick();
        runUntil("the delivered order", () -> serverStatus("ORD1001") == OrdersApi.DELIVERED);
        synchronized (backend) {
            assertEquals("2", orders().orders.get("ORD1001").eventTypeId);
            assertEquals("Customer phone switched off", orders().orders.get("ORD1001").eventRemarks);
            assertEquals(3, orders().orders.get("ORD1001").podResends);
        }
        runUntil("the order removed", () -> DbSingleton.getInstance().readOrderData("ORD1001") == null);
    }
}

/*
 * Exercises the pickup screen of an accepted order: the details it shows, its three call buttons,
 * the Collected swipe with its COID check, the Not collected reasons, and what is stored when the
 * rider goes back early. Each test sets backend statuses, opens the list, clicks a card and waits
 * for PickupFragment. It then drives the buttons and dialogs and waits on the backend status, the
 * local database or the next screen.
 */
package in.miberel.radagast.order_pickup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.OrdersApi;

import in.miberel.radagast.R;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.order_drop.DropFragment;
import in.miberel.radagast.orders.OrderCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickupTest extends OrderCase {

    @Test
    public void pickupShowsTheOrderCallsAndCollectsAfterTheCoidCheck() {
        serverStatus("ORD1001", OrdersApi.ACCEPTED);
        loginAs(RIDER);
        // Built through an ActivityController so the activity can be paused, stopped and resumed
        // in the middle of the test.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = app.get();
        waitFor("the order list", () -> cardOf(main, "ORD1001") != null);
        cardOf(main, "ORD1001").performClick();
        waitFor("the pickup screen", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof PickupFragment);
        View screen = BasePresenterActivity.getFragmentFromCurrentActivity(main).getView();
        assertTrue(showsText(screen, "Fresh Basket"));
        assertTrue(showsText(screen, "2.5Kg"));
        // Only the prefix is checked, so the time that follows is not pinned by the test.
        assertTrue(((TextView) screen.findViewById(R.id.slot_time_value)).getText().toString().startsWith("Slot Time: "));

        // Calling the seller starts an ACTION_DIAL intent with the seller's number, read back
        // through nextStarted.
        screen.findViewById(R.id.layout_call_seller).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08041112222", dial.getDataString());
        // For this order, calling the customer does not dial; it asks the backend for a call,
        // which shows the toast and adds a customer entry to the backend call log.
        screen.findViewById(R.id.layout_call_customer).performClick();
        waitFor("the masked call", () -> "You will get a call shortly".equals(ShadowToast.getTextOfLatestToast()));
        // Support and customer calls both land in the backend call log as kind:orderId entries,
        // and the log is read under the backend lock.
        screen.findViewById(R.id.ic_call_support).performClick();
        waitFor("the support call", () -> {
            synchronized (backend) {
                return orders().callLog.contains("support:ORD1001") && orders().callLog.contains("customer:ORD1001");
            }
        });

        // The rider leaves the app for a moment, to navigate say, and comes back to collect
        app.pause().saveInstanceState(new Bundle()).stop();
        // The screen view from before the stop is reused, so the swipe is checked on the same view
        // after the restart.
        app.restart().resume();
        swipe(screen.findViewById(R.id.btn_collected));
        String tag = CoidValidationDialogFragment.class.getCanonicalName();
        waitFor("the COID check", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View coid = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        EditText entry = coid.findViewById(R.id.coid_editText);
        // A wrong value shows the mismatch message at once; the matching value then triggers
        // collection once runFor has let any delay pass.
        entry.setText("ABC");
        assertTrue(showsText(coid, "COID does not match. Please check and try again."));
        entry.setText("xyz");
        runFor(1000);
        waitFor("the collected order", () -> serverStatus("ORD1001") == OrdersApi.COLLECTED);
        // After collection the app moves on to the drop screen, and the stored order status must
        // be 4.
        runUntil("the drop screen", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof DropFragment);
        assertEquals(4, DbSingleton.getInstance().readOrderData("ORD1001").getOrderStatus().intValue());
    }

    @Test
    public void notCollectedTakesAReasonAndRemovesTheOrder() {
        // Two accepted orders: ORD1001 is declined at pickup with a reason, and ORD1002 is then
        // used to check the customer call.
        serverStatus("ORD1001", OrdersApi.ACCEPTED);
        serverStatus("ORD1002", OrdersApi.ACCEPTED);
        MainActivity main = appWithOrders();
        cardOf(main, "ORD1001").performClick();
        waitFor("the pickup screen", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof PickupFragment);
        View screen = BasePresenterActivity.getFragmentFromCurrentActivity(main).getView();

        swipe(screen.findViewById(R.id.btn_not_collected));
        String tag = in.miberel.radagast.failed_event.FailedEventDialogFragment.class.getCanonicalName();
        waitFor("the reasons", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((android.widget.RadioGroup) main.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.radiogroup_not_delivered)).getChildCount() == 3);
        View dialog = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((android.widget.RadioButton) ((android.widget.RadioGroup) dialog.findViewById(R.id.radiogroup_not_delivered)).getChildAt(0)).setChecked(true);
        // Reason index 0 is checked; its label, Order not ready, must reach the backend as
        // eventRemarks once the order is removed locally.
        dialog.findViewById(R.id.btn_submit_options_not_delivered).performClick();
        runFor(1000);
        waitFor("the order not collected", () -> serverStatus("ORD1001") == OrdersApi.NOT_COLLECTED);
        runUntil("the order removed", () -> DbSingleton.getInstance().readOrderData("ORD1001") == null);
        synchronized (backend) {
            assertEquals("Order not ready", orders().orders.get("ORD1001").eventRemarks);
        }

        // An order with a virtual number calls the customer on it directly
        runUntil("the other card", () -> cardOf(main, "ORD1002") != null);
        cardOf(main, "ORD1002").performClick();
        waitFor("its pickup screen", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof PickupFragment);
        BasePresenterActivity.getFragmentFromCurrentActivity(main).getView().findViewById(R.id.layout_call_customer).performClick();
        // Unlike ORD1001 in the first test, here the customer call is an ACTION_DIAL intent with
        // no toast and no backend call.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:08066667777", dial.getDataString());
    }

    @Test
    public void anOrderMissingFromThePhoneOrLeftDuringTheCollectDelayKeepsTheList() {
        // Covers two edge cases: an order deleted from the local database before its card is
        // clicked, and Back pressed after Collected but before the screen moves on.
        serverStatus("ORD1001", OrdersApi.ACCEPTED);
        serverStatus("ORD1002", OrdersApi.ACCEPTED);
        MainActivity main = appWithOrders();
        // Deleting the row leaves the card on screen; clicking it must bring the list back rather
        // than open a pickup screen for the missing order.
        DbSingleton.getInstance().deleteOrderData("ORD1001");
        cardOf(main, "ORD1001").performClick();
        runUntil("the list again", () -> cardOf(main, "ORD1002") != null);

        // Collected, then Back before the screen moves on: the stored order says collected
        cardOf(main, "ORD1002").performClick();
        waitFor("the pickup screen", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof PickupFragment);
        swipe(BasePresenterActivity.getFragmentFromCurrentActivity(main).getView().findViewById(R.id.btn_collected));
        // The toast shows that the collect went through before Back is pressed.
        waitFor("the collected toast", () -> "Order collected".equals(ShadowToast.getTextOfLatestToast()));
        // Back leaves the pickup screen before its delayed move; runFor then lets that delay pass,
        // and the stored status must still read 4.
        main.getSupportFragmentManager().popBackStackImmediate();
        runFor(1000);
        assertEquals(4, DbSingleton.getInstance().readOrderData("ORD1002").getOrderStatus().intValue());
    }
}

/*
 * Covers the order list card by card: fetch and swipe refresh, accept with its countdown label,
 * vibration and duty prompt, and a countdown running out into a timeout overlay. It also covers
 * decline with a reason, and accepts that fail because the backend state changed. Each test sets
 * backend statuses, opens the app with appWithOrders, acts on a card's buttons, then waits on the
 * backend status, the card's overlay text or the local database.
 */
package in.miberel.radagast.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.failed_event.FailedEventDialogFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import backend.OrdersApi;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends OrderCase {

    @Test
    public void listIsFetchedAndSwipeRefreshBringsServerChanges() {
        // Only ORD1001 is ACCEPTED at first, so ORD1002 is not listed, and the accepted card hides
        // its accept and decline button row.
        serverStatus("ORD1001", OrdersApi.ACCEPTED);
        MainActivity main = appWithOrders();
        assertNull(cardOf(main, "ORD1002"));
        assertEquals(View.GONE, cardOf(main, "ORD1001").findViewById(R.id.relativeLayout_buttonsContainer).getVisibility());

        // ORD1002 is set to ALLOCATED before the refresh so that it appears, and as an allocated
        // card it shows the button row.
        serverStatus("ORD1002", OrdersApi.ALLOCATED);
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout_orderList);
        // setRefreshing(true) plus a direct onRefresh call replaces the pull gesture; the spinner
        // must be off once the fetch has finished.
        refresh.setRefreshing(true);
        ((OrderListFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragcontainer)).onRefresh();
        waitFor("the refreshed list", () -> cardOf(main, "ORD1002") != null);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, cardOf(main, "ORD1002").findViewById(R.id.relativeLayout_buttonsContainer).getVisibility());
    }

    @Test
    public void acceptPromptsForDutySendsStatusThreeAndStopsTheAlert() {
        serverStatus("ORD1001", OrdersApi.ALLOCATED);
        MainActivity main = appWithOrders();
        View card = cardOf(main, "ORD1001");
        String label = ((TextView) card.findViewById(R.id.tv_accept)).getText().toString();
        // The label counts down in minutes and seconds; the pattern accepts 01 or 02 minutes, so
        // the check does not depend on how much of the lifespan passed before it was read.
        assertTrue(label, label.matches("Accept in 0[12]:\\d\\d"));
        Vibrator vibrator = (Vibrator) RadagastApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Clicking Accept shows an AlertDialog; the last AlertDialog among the shown dialogs is
        // taken as the duty prompt, and the vibration must have stopped at the click.
        card.findViewById(R.id.linearLayout_acceptBtn).performClick();
        AlertDialog prompt = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) {
                prompt = (AlertDialog) shown;
            }
        }
        assertTrue(prompt.isShowing());
        assertFalse(shadowOf(vibrator).isVibrating());
        // The accept goes ahead while the prompt is still open: the backend reaches ACCEPTED, the
        // stored status becomes 3 and the toast shows.
        waitFor("the accepted order", () -> serverStatus("ORD1001") == OrdersApi.ACCEPTED);
        runUntil("the accepted card", () -> cardOf(main, "ORD1001")
                .findViewById(R.id.relativeLayout_buttonsContainer).getVisibility() == View.GONE);
        assertEquals(3, DbSingleton.getInstance().readOrderData("ORD1001").getOrderStatus().intValue());
        assertEquals("Order accepted", ShadowToast.getTextOfLatestToast());

        // Only the prompt's positive button puts the rider on duty.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("on duty", () -> SharedPrefs.getInstance().getIsRiderOnDuty());
    }

    @Test
    public void countdownRunsOutIntoTheTimeoutOverlay() {
        serverStatus("ORD1001", OrdersApi.ALLOCATED);
        serverStatus("ORD1002", OrdersApi.ALLOCATED);
        synchronized (backend) {
            // A 5-second lifespan lets runFor(6000) run the countdown out, and the overlay text
            // names the same 5 seconds.
            orders().orders.get("ORD1001").orderLifespan = 5;
        }
        MainActivity main = appWithOrders();

        runFor(6000);
        waitFor("the timeout on the server", () -> serverStatus("ORD1001") == OrdersApi.WAITING);
        runUntil("the timeout overlay", () -> cardOf(main, "ORD1001") != null
                && showsText(cardOf(main, "ORD1001"), "This order was not accepted within 5 seconds"));
        // Dismissing the timeout overlay moves the order into the staging table and removes it
        // from the order data.
        cardOf(main, "ORD1001").findViewById(R.id.dismiss_order_termination_notification).performClick();
        assertTrue(DbSingleton.getInstance().isOrderPresentInStagingTable("ORD1001"));
        assertNull(DbSingleton.getInstance().readOrderData("ORD1001"));

        // Listed again, not as a reallocation, ahead of another order: the list gives way
        serverStatus("ORD1001", OrdersApi.ALLOCATED);
        synchronized (backend) {
            orders().orders.get("ORD1001").orderReallocation = false;
        }
        ((OrderListFragment) main.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragcontainer)).onRefresh();
        runUntil("the list gone", () -> !(main.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragcontainer) instanceof OrderListFragment));
        assertNull(DbSingleton.getInstance().readOrderData("ORD1002"));
    }

    @Test
    public void declineTakesAReasonAndRemovesTheCard() {
        serverStatus("ORD1001", OrdersApi.ALLOCATED);
        serverStatus("ORD1002", OrdersApi.ALLOCATED);
        MainActivity main = appWithOrders();
        // Set directly so the decline runs with the rider on duty without going through the duty
        // switch.
        SharedPrefs.getInstance().setIsRiderOnDuty(true);

        cardOf(main, "ORD1001").findViewById(R.id.linearLayout_declineBtn).performClick();
        String tag = FailedEventDialogFragment.class.getCanonicalName();
        waitFor("the decline dialog", () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        FailedEventDialogFragment dialog = (FailedEventDialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        waitFor("the decline reasons", () -> ((RadioGroup) dialog.getView().findViewById(R.id.radiogroup_not_delivered)).getChildCount() == 3);
        View submit = dialog.getView().findViewById(R.id.btn_submit_options_not_delivered);
        // Submitting with no reason checked only shows a toast and leaves the dialog open for a
        // second try.
        submit.performClick();
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());

        RadioGroup reasons = dialog.getView().findViewById(R.id.radiogroup_not_delivered);
        ((RadioButton) reasons.getChildAt(1)).setChecked(true);
        submit.performClick();
        // Reason index 1 must reach the backend as event type 3 with its label, Vehicle problem,
        // and the card and stored order must go.
        runFor(1000);
        waitFor("the declined order", () -> serverStatus("ORD1001") == OrdersApi.REJECTED);
        runUntil("the card removed", () -> cardOf(main, "ORD1001") == null);
        assertNull(DbSingleton.getInstance().readOrderData("ORD1001"));
        synchronized (backend) {
            assertEquals("3", orders().orders.get("ORD1001").eventTypeId);
            assertEquals("Vehicle problem", orders().orders.get("ORD1001").eventRemarks);
        }
    }

    @Test
    public void failedTransitionsShowTheServerStateOnTheCard() {
        serverStatus("ORD1001", OrdersApi.ALLOCATED);
        serverStatus("ORD1002", OrdersApi.ALLOCATED);
        MainActivity main = appWithOrders();
        SharedPrefs.getInstance().setIsRiderOnDuty(true);

        // Cancelled on the server meanwhile: the order is read again and its state shown
        serverStatus("ORD1001", 302);
        // The backend change shows up only when Accept is clicked; dismissing the resulting
        // overlay then removes the order locally.
        cardOf(main, "ORD1001").findViewById(R.id.linearLayout_acceptBtn).performClick();
        waitFor("the cancelled overlay", () -> cardOf(main, "ORD1001") != null
                && showsText(cardOf(main, "ORD1001"), "This order has been cancelled."));
        cardOf(main, "ORD1001").findViewById(R.id.dismiss_order_termination_notification).performClick();
        assertNull(DbSingleton.getInstance().readOrderData("ORD1001"));

        // Given to another rider: the invalid-order overlay
        synchronized (backend) {
            // ORD1002 is reassigned to rider 102 under the backend lock; accepting it then shows
            // the invalid-order overlay and leaves status 4000 stored locally.
            orders().orders.get("ORD1002").rider = 102;
        }
        waitFor("the second card", () -> cardOf(main, "ORD1002") != null);
        cardOf(main, "ORD1002").findViewById(R.id.linearLayout_acceptBtn).performClick();
        waitFor("the invalid-order overlay", () -> cardOf(main, "ORD1002") != null
                && showsText(cardOf(main, "ORD1002"), "This order is no longer valid."));
        assertEquals(4000, DbSingleton.getInstance().readOrderData("ORD1002").getOrderStatus().intValue());
    }
}

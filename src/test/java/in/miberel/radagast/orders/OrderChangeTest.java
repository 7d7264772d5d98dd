/*
 * Sends order changes from the backend after dispatch and checks both paths the app takes. While
 * MainActivity is registered on EventBus, the change is stored, shown as an overlay on the card
 * and notified. Once MainActivity is unregistered, the change instead starts MainActivity with the
 * changed order as an extra.
 */
package in.miberel.radagast.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.orders.doms.OrderData;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderChangeTest extends OrderCase {

    @Test
    public void changedOrderIsStoredAndOverlaidOrOpensTheAppInTheBackground() {
        MainActivity main = onDutyWithDispatch();
        waitFor("the new order's card", () -> cardOf(main, "ORD1001") != null);

        // Cancelled by the seller while the list is shown
        orders().change("ORD1001", order -> order.status = 302);
        // Both the overlay text and the stored status 302 are checked, so the change reached the
        // database as well as the card.
        waitFor("the change overlay", () -> cardOf(main, "ORD1001") != null
                && showsText(cardOf(main, "ORD1001"), "This order has been cancelled."));
        assertEquals(302, DbSingleton.getInstance().readOrderData("ORD1001").getOrderStatus().intValue());
        NotificationManager notifications = (NotificationManager) RadagastApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The change notification is looked up by id 1105.
        assertNotNull(shadowOf(notifications).getNotification(1105));

        // With the app in the background (MainActivity stopped) the change opens it with the order
        EventBus.getDefault().unregister(main);
        // Empties the queue of started intents so that the later wait only sees intents caused by
        // the second change.
        while (nextStarted() != null) {
            // drop what was started before
        }
        orders().change("ORD1002", order -> order.pickupAddress = "8, 1st Cross, Indiranagar");
        // The extra, keyed by the ORDER_MOD_DATA string resource, holds a serialized OrderData,
        // and its pickup address must be the new one.
        waitFor("MainActivity with the change", () -> {
            Intent next = nextStarted();
            return next != null && next.hasExtra(main.getString(R.string.ORDER_MOD_DATA))
                    && "8, 1st Cross, Indiranagar".equals(((OrderData) next.getSerializableExtra(main.getString(R.string.ORDER_MOD_DATA)))
                    .getPickupData().getPickupAddress());
        });
    }
}

/*
 * Checks what a dispatched order does once it arrives over MQTT. It is written to the local
 * database with its pickup, verification and magic timestamps, and it is shown as a card in the
 * list. It also starts the vibrator and posts a notification. onDutyWithDispatch brings the app
 * online so the backend's dispatch reaches it.
 */
package in.miberel.radagast.orders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.orders.doms.OrderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewOrderTest extends OrderCase {

    @Test
    public void dispatchedOrderIsStoredAlertedNotifiedAndListed() {
        MainActivity main = onDutyWithDispatch();

        waitFor("the new order's card", () -> cardOf(main, "ORD1001") != null);
        OrderData stored = DbSingleton.getInstance().readOrderData("ORD1001");
        assertEquals(1, stored.getOrderStatus().intValue());
        assertEquals("Fresh Basket", stored.getPickupData().getPickupName());
        assertEquals("4321", stored.getVerifyData().getOtpDelivery());
        assertTrue(showsText(cardOf(main, "ORD1001"), "Flat 4B, Lake View Apartments, HSR Layout"));
        // ORD1002 is awaited on its own, since it can be stored after ORD1001's card is already
        // shown.
        waitFor("the magic order", () -> DbSingleton.getInstance().readOrderData("ORD1002") != null);
        assertEquals("2099-12-31 23:00:00", DbSingleton.getInstance().readOrderData("ORD1002").getMagicOrderParams().getMagicPickupTimestamp());
        assertEquals("2099-12-31 23:59:59", DbSingleton.getInstance().readOrderData("ORD1002").getMagicOrderParams().getMagicDeliveryTimestamp());
        // An order message without a verification object is stored all the same
        backend.publish("rider/101/order", "{\"id\":\"ORD9001\",\"rider\":101,\"status\":1}", 1, false);
        // The published message has only id, rider and status, and it must still be stored under
        // its id.
        waitFor("the order without verification", () -> DbSingleton.getInstance().readOrderData("ORD9001") != null);

        Vibrator vibrator = (Vibrator) RadagastApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // An Android vibration pattern starts with a delay: here no delay, 300 ms on, then 600 ms
        // off.
        assertArrayEquals(new long[]{0, 300, 600}, shadowOf(vibrator).getPattern());
        NotificationManager notifications = (NotificationManager) RadagastApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The new-order notification is looked up by id 1104.
        assertNotNull(shadowOf(notifications).getNotification(1104));
    }
}

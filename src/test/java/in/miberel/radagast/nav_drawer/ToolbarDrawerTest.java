/*
 * Exercises MainActivity's toolbar and navigation drawer. The first test gives rider 102 one
 * notification by copying an existing one. It checks the badge count, and that the bell, the
 * drawer header and both drawer rows start the expected activity or a dial intent, with a badge on
 * the bank row for a rider without bank details. The second test follows the one-time hint popups:
 * the duty hint on launch, then the profile and bank hints on successive drawer openings, and none
 * after that, even on a new launch. Hints are tracked through the latest PopupWindow Robolectric
 * recorded.
 */
package in.miberel.radagast.nav_drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.NotificationApi;
import backend.OrdersApi;

import com.google.gson.JsonObject;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.bank.BankActivity;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.notifications.NotificationActivity;
import in.miberel.radagast.profile.ProfileActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolbarDrawerTest extends BackendCase {

    @Test
    public void bellShowsTheUnreadCountAndTheDrawerOpensProfileBankAndSupport() {
        // Asha (Mumbai) has no bank details and no orders; one unread notification for her
        synchronized (backend) {
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 102);
            NotificationApi notifications = backend.area(NotificationApi.class);
            // deepCopy leaves the stored notification unchanged. Only the copy gets rider_id 102
            // and is appended, which is why the badge is expected to read 1.
            JsonObject unread = notifications.notifications.get(2).deepCopy();
            unread.addProperty("rider_id", 102);
            notifications.notifications.add(unread);
        }
        loginAs(102);
        // The phone from the backend's rider record is stored so the drawer header has a number to
        // show.
        SharedPrefs.getInstance().setRiderNumber(backend.rider(102).phone);
        MainActivity main = launch(MainActivity.class, new Intent());

        View badge = main.findViewById(R.id.badge_notification);
        waitFor("the unread count", () -> badge.getVisibility() == View.VISIBLE);
        assertTrue(showsText(badge, "1"));
        main.findViewById(R.id.badge_layout).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout_base);
        // Passing false opens the drawer without animation, so its header is laid out for the text
        // checks at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(showsText(drawer, "Asha Nair"));
        assertTrue(showsText(drawer, "+91 987 654 3211"));
        main.findViewById(R.id.nav_header_details).performClick();
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());

        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView rows = main.findViewById(R.id.drawer_list);
        // The RecyclerView lays out its rows only after the drawer opens, hence the wait. Row 0 is
        // the bank row and row 1 the support row, as the clicks below expect.
        waitFor("the bank badge", () -> rows.getChildCount() == 2
                && rows.getChildAt(0).findViewById(R.id.nav_badge).getVisibility() == View.VISIBLE);
        rows.getChildAt(0).performClick();
        assertEquals(BankActivity.class.getName(), nextStarted().getComponent().getClassName());
        rows.getChildAt(1).performClick();
        // The support row sends a VIEW intent with a tel: URI rather than starting one of the
        // app's activities.
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:02240002222", dial.getDataString());
    }

    @Test
    public void eachHintShowsOnceAndOnlyOneAtATime() {
        synchronized (backend) {
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 101);
        }
        loginAs(101);
        MainActivity main = launch(MainActivity.class, new Intent());
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout_base);
        // No popup may exist yet, so null is checked before isShowing.
        waitFor("the duty hint", () -> latestHint() != null && latestHint().isShowing());
        assertEquals("Turn this switch on to go on duty and start getting orders.", dismissHint());

        // The profile hint takes the first opening; the bank hint waits for the next
        drawer.openDrawer(GravityCompat.START, false);
        waitFor("the profile hint", () -> latestHint().isShowing());
        assertEquals("Tap here to see your profile.", dismissHint());
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        waitFor("the bank hint", () -> latestHint().isShowing());
        assertEquals("Add your bank account here to get your payouts.", dismissHint());

        // The last hint is kept to show that no newer popup appears, either on another drawer
        // opening or on a fresh MainActivity launch.
        PopupWindow last = latestHint();
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        launch(MainActivity.class, new Intent());
        assertSame(last, latestHint());
    }

    /**
     * Reads the most recently shown PopupWindow from the application's shadow; the object stays
     * the same until another popup is shown.
     */
    private static PopupWindow latestHint() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Closes the hint on show and answers its text. */
    private static String dismissHint() {
        PopupWindow hint = latestHint();
        assertTrue(hint.isShowing());
        // The text is read after the click, from the same content view.
        hint.getContentView().performClick();
        return ((TextView) hint.getContentView()).getText().toString();
    }
}

/*
 * Tests the demand tab of MainActivity under Robolectric against the backend's DemandEarningsApi
 * slots. The first test checks the Today, Tomorrow and later-date headers, a row's 12-hour time
 * range, and the maps intent its navigate button starts. The second test checks that a slot
 * without coordinates hides navigate. It then empties the backend's Mumbai slots and calls the
 * fragment's onRefresh to reach the "No demands yet" state. rowOf finds rows only among the list's
 * laid-out children.
 */
package in.miberel.radagast.demand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import backend.DemandEarningsApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.main.MainActivity;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DemandListTest extends BackendCase {

    /**
     * Two-digit day, English month abbreviation and two-digit year, as the day headers show them.
     */
    private static final DateTimeFormatter HEADER_DATE = DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH);

    @Test
    public void demandTabListsSlotsUnderDayHeadersAndNavigatesToOne() {
        loginAs(101);
        // The framework's clock (DateUtils.isToday) starts at 0 under Robolectric: set it to now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        DemandEarningsApi api = backend.area(DemandEarningsApi.class);
        // A slot from 00:00 to 23:59 covers today whatever time the test runs. Its dayOffset is
        // left at the int default of zero.
        DemandEarningsApi.Slot allDay = new DemandEarningsApi.Slot();
        allDay.id = 30;
        allDay.city = "Bangalore";
        allDay.start = "00:00";
        allDay.end = "23:59";
        allDay.place = "MG Road Metro";
        allDay.latitude = "12.9756";
        allDay.longitude = "77.6066";
        synchronized (backend) {
            api.slots.add(allDay);
        }
        MainActivity activity = launch(MainActivity.class, new Intent());
        activity.findViewById(R.id.bottom_nav_demand).performClick();
        View root = activity.getWindow().getDecorView();
        // Whitefield Main Road is one of the slots the backend already holds, so its row shows
        // that the fetch has been drawn.
        waitFor("the slots", () -> showsText(root, "Whitefield Main Road"));

        assertTrue(showsText(root, "Today " + api.today.format(HEADER_DATE)));
        assertTrue(showsText(root, "Tomorrow " + api.today.plusDays(1).format(HEADER_DATE)));
        // Days after tomorrow are headed by the date alone.
        assertTrue(showsText(root, api.today.plusDays(2).format(HEADER_DATE)));
        View hsr = rowOf(activity, "HSR Layout Sector 1");
        // The slot's hours appear in 12-hour form with AM/PM.
        assertTrue(showsText(hsr, "12:00 PM - 03:00 PM"));

        hsr.findViewById(R.id.customButton_demandRow_navigate).performClick();
        Intent maps = nextStarted();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        // The destination is the row's own latitude and longitude, joined by a comma.
        assertEquals("http://maps.google.com/maps?f=d&hl=en&daddr=12.9116,77.6474", maps.getData().toString());
    }

    @Test
    public void slotWithoutLocationHasNoNavigateAndRefreshShowsNoDemands() {
        // Rider 102's city is expected to have the Powai Lake Road slot, which has no location.
        loginAs(102);
        MainActivity activity = launch(MainActivity.class, new Intent());
        activity.findViewById(R.id.bottom_nav_demand).performClick();
        View root = activity.getWindow().getDecorView();
        waitFor("the slots", () -> showsText(root, "Powai Lake Road"));
        // The button is hidden, not just disabled, for a slot without coordinates.
        assertFalse(rowOf(activity, "Powai Lake Road").findViewById(R.id.customButton_demandRow_navigate).isShown());

        synchronized (backend) {
            // Removing every Mumbai slot leaves this rider's city with none, so the refresh comes
            // back empty.
            backend.area(DemandEarningsApi.class).slots.removeIf(slot -> slot.city.equals("Mumbai"));
        }
        // The swipe's listener.
        DemandFragment fragment = (DemandFragment) activity.getSupportFragmentManager().findFragmentByTag("DemandFragment");
        fragment.onRefresh();
        waitFor("the empty state", () -> showsText(root, "No demands yet"));
        // The empty state replaces the list rather than showing an empty list.
        assertFalse(activity.findViewById(R.id.recyclerView_demandList).isShown());
    }

    /** The list row that shows this text. */
    private static View rowOf(MainActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView_demandList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        // assertNotNull on null always fails, carrying the text in its message. The return below
        // only satisfies the compiler.
        assertNotNull("no row shows " + text, null);
        return null;
    }
}

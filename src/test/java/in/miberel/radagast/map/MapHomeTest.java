/*
 * Runs the on-duty map screen against the backend with a simulated GPS location. The first test
 * sets order ORD1001 aside and removes rider 101's orders, places the rider and goes on duty. It
 * then checks the demand banner, the map object's fields by reflection, the directions intent, and
 * that a refresh stores the re-added accepted order locally. The second test checks that a slot
 * without a location is passed over and that leaving the map closes the refresh dialog. The map
 * object is inspected only through the field helper, so its field names must match its class.
 */
package in.miberel.radagast.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.DemandEarningsApi;
import backend.OrdersApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.singletons.DutySwitchSingleton;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

@RunWith(RobolectricTestRunner.class)
public class MapHomeTest extends BackendCase {

    @Test
    public void onDutyMapShowsTheNearestDemandWithANavigateButtonAndRefreshFetchesOrders() throws Exception {
        OrdersApi.Order accepted;
        synchronized (backend) {
            // The removed order is kept in a local so it can be put back later with ACCEPTED
            // status, giving the refresh something new to fetch.
            accepted = backend.area(OrdersApi.class).orders.remove("ORD1001");
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 101);
        }
        // The rider waits on Whitefield Main Road, where a slot of Bangalore opens in two days
        riderAt(12.9690, 77.7490);
        loginAs(101);
        MainActivity main = launch(MainActivity.class, new Intent());
        // Waiting for this slot in DbSingleton makes sure the demand data is stored locally before
        // the duty switch is clicked.
        waitFor("the demand slots", () -> DbSingleton.getInstance().readAllDemandData().stream()
                .anyMatch(slot -> slot.getPlace().equals("Whitefield Main Road")));

        DutySwitchSingleton.getInstance().getDutySwitch().performClick();
        waitFor("the map", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof MapFragment);
        MapFragment map = (MapFragment) BasePresenterActivity.getFragmentFromCurrentActivity(main);
        assertTrue(showsText(map.getView(), "High demand at Whitefield Main Road"));
        // Reads private fields by name: googleMap on the fragment, then myLocationEnabled and
        // markers on that object.
        Object googleMap = field(map, "googleMap");
        assertTrue((Boolean) field(googleMap, "myLocationEnabled"));
        List<?> markers = (List<?>) field(googleMap, "markers");
        // The last marker is checked by title; the size check below then ensures it is also the
        // only one.
        assertEquals("Whitefield Main Road", field(markers.get(markers.size() - 1), "title"));
        // One marker, though the map was drawn both when ready and on resume
        assertEquals(1, markers.size());

        map.getView().findViewById(R.id.navigate_layout).performClick();
        Intent directions = nextStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("com.google.android.apps.maps", directions.getPackage());
        // The daddr coordinates differ from the rider's simulated location (12.9690,77.7490), so
        // the directions lead to the slot, not to the rider.
        assertEquals("http://maps.google.com/maps?f=d&hl=en&daddr=12.9698,77.75", directions.getDataString());

        // Meanwhile the rider has accepted an order elsewhere: the refresh brings it
        synchronized (backend) {
            accepted.status = OrdersApi.ACCEPTED;
            backend.area(OrdersApi.class).orders.put(accepted.id, accepted);
        }
        map.getView().findViewById(R.id.refresh_fab).performClick();
        // The dialog is read right after the click, while the refresh call is still out. It hiding
        // again marks the fetched orders as stored.
        ProgressDialog loading = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor("the orders", () -> !loading.isShowing());
        // The refresh stored the accepted order under its id, so readOrderData finds it with its
        // new status.
        assertEquals(3, DbSingleton.getInstance().readOrderData("ORD1001").getOrderStatus().intValue());
    }

    @Test
    public void aSlotWithoutALocationIsPassedOverForTheNearestSlotWithOne() {
        synchronized (backend) {
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 102);
            // Tomorrow, like the Powai slot that has no location, so it is ahead at any hour of the run
            backend.area(DemandEarningsApi.class).slots.stream().filter(slot -> slot.id == 21).forEach(slot -> slot.dayOffset = 1);
        }
        riderAt(19.1176, 72.9060);
        loginAs(102);
        MainActivity main = launch(MainActivity.class, new Intent());
        // Both of the rider's slots, the one without a location included, must be stored before
        // duty turns on.
        waitFor("the demand slots", () -> DbSingleton.getInstance().readAllDemandData().size() == 2);

        DutySwitchSingleton.getInstance().getDutySwitch().performClick();
        waitFor("the map", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof MapFragment);
        assertTrue(showsText(BasePresenterActivity.getFragmentFromCurrentActivity(main).getView(), "High demand at Andheri East Station"));

        // Leaving the map while its order refresh is still out takes the dialog along
        synchronized (backend) {
            // The click, the fragment switch and the looper idle all run while the test holds the
            // backend's monitor, so the refresh is still outstanding when the order fragment
            // replaces the map.
            BasePresenterActivity.getFragmentFromCurrentActivity(main).getView().findViewById(R.id.refresh_fab).performClick();
            main.switchToOrderFrag();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
    }

    private static void riderAt(double latitude, double longitude) {
        // Builds a GPS-provider Location stamped with the current time and hands it to the shadow
        // LocationManager, as if that provider had reported it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RadagastApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(here);
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones,
     * and throws NoSuchFieldException for an unknown name. setAccessible lets private fields be
     * read.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

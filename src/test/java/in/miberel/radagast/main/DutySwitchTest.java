/*
 * Drives MainActivity's duty switch under Robolectric against the backend and checks a full
 * on-and-off cycle and a refused change. Each test first removes rider 101's orders from the
 * backend, logs in and launches, so the app opens on the idle cards. Switching on must create a
 * server session that matches the stored one, show the map and register location updates.
 * Switching off must clear all three. Rider fields are read while holding the backend's monitor,
 * the same lock the tests take before editing backend state.
 */
package in.miberel.radagast.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import backend.OrdersApi;
import backend.Rider;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.idle.IdleCardsFragment;
import in.miberel.radagast.map.MapFragment;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.singletons.DutySwitchSingleton;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DutySwitchTest extends BackendCase {

    @Test
    public void switchPutsTheRiderOnDutyWithTrackingAndTheMapThenOffAgain() {
        MainActivity main = launchWithoutOrders();
        SwitchCompat dutySwitch = DutySwitchSingleton.getInstance().getDutySwitch();
        Rider rider = backend.rider(101);

        dutySwitch.performClick();
        // The progress bar stands in for the switch while the call runs
        assertEquals(View.GONE, dutySwitch.getVisibility());
        assertEquals(View.VISIBLE, DutySwitchSingleton.getInstance().getSwitchLoadingIndicator().getVisibility());
        // The session and pref checks below rely on the map being current, since that is taken as
        // the end of the on-duty call.
        waitFor("the map", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof MapFragment);
        synchronized (backend) {
            assertNotNull(rider.sessionId);
            assertEquals(rider.sessionId, SharedPrefs.getInstance().getSessionId());
        }
        assertTrue(SharedPrefs.getInstance().getIsRiderOnDuty());
        assertTrue(dutySwitch.isChecked());
        assertEquals(View.VISIBLE, dutySwitch.getVisibility());
        // A non-empty list of update pending intents means the app has started duty tracking.
        waitFor("duty location updates", () -> !locationUpdates().isEmpty());

        // The second click turns duty off; the backend's session id going back to null shows that
        // the off-duty call reached the server.
        dutySwitch.performClick();
        waitFor("the idle cards", () -> BasePresenterActivity.getFragmentFromCurrentActivity(main) instanceof IdleCardsFragment);
        synchronized (backend) {
            assertNull(rider.sessionId);
        }
        assertFalse(SharedPrefs.getInstance().getIsRiderOnDuty());
        waitFor("duty location updates to stop", () -> locationUpdates().isEmpty());
    }

    @Test
    public void aRefusedCallMovesTheSwitchBack() {
        MainActivity main = launchWithoutOrders();
        SwitchCompat dutySwitch = DutySwitchSingleton.getInstance().getDutySwitch();
        // On duty in the app with a session the server no longer has: off duty is refused
        SharedPrefs.getInstance().setIsRiderOnDuty(true);
        SharedPrefs.getInstance().setSessionId("4711");
        // setChecked puts the switch in the on state without a click, so the performClick below
        // asks to go off duty with the stale session.
        dutySwitch.setChecked(true);

        dutySwitch.performClick();
        // The switch becoming visible again marks the end of the call. It still being checked and
        // the pref still true show that the refusal rolled both back.
        waitFor("the switch back", () -> dutySwitch.getVisibility() == View.VISIBLE);
        assertTrue(dutySwitch.isChecked());
        assertTrue(SharedPrefs.getInstance().getIsRiderOnDuty());
    }

    /**
     * Removes every order assigned to rider 101 before logging in, so the app has nothing in
     * progress and opens on the idle cards.
     */
    private MainActivity launchWithoutOrders() {
        synchronized (backend) {
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 101);
        }
        loginAs(101);
        return launch(MainActivity.class, new Intent());
    }

    /**
     * Returns the pending intents that the Robolectric shadow of the app's LocationManager holds
     * for location updates; callers only test it for emptiness.
     */
    private static Collection<?> locationUpdates() {
        LocationManager locationManager = (LocationManager) RadagastApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return shadowOf(locationManager).getLocationUpdatePendingIntents();
    }
}

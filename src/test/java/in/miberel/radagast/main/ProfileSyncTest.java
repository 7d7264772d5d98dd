/*
 * Checks that MainActivity fetches the rider profile on resume and stores it. After the first
 * setup, the stored support number and bank info must appear. The backend rider is then renamed
 * and loses bank details, and one pause/resume cycle must bring the new name into SharedPrefs and
 * the drawer's username view and clear hasBankInfo.
 */
package in.miberel.radagast.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import backend.OrdersApi;
import backend.Rider;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProfileSyncTest extends BackendCase {

    @Test
    public void eachResumeStoresTheProfileAndTheDrawerShowsTheNewName() {
        Rider ravi = backend.rider(101);
        synchronized (backend) {
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 101);
        }
        loginAs(101);
        // setup() runs create, start and resume on one instance kept by the controller, so the
        // later pause and resume act on the same activity and the same username view.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TextView name = controller.get().findViewById(R.id.username);
        // The support number arriving is taken as the first profile answer having been stored,
        // before the backend is changed.
        waitFor("the support number", () -> "08040001111".equals(SharedPrefs.getInstance().getSupportNumber()));
        assertTrue(SharedPrefs.getInstance().hasBankInfo());

        // The office renames the rider and removes the bank details while the app is away
        synchronized (backend) {
            ravi.fullName = "Ravi Kumar Rao";
            ravi.bankDetails = null;
        }
        controller.pause().resume();
        // Idling the main looper runs what the resume posted to it before the wait on the name
        // starts polling.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the new name", () -> "Ravi Kumar Rao".contentEquals(name.getText()));
        assertEquals("Ravi Kumar Rao", SharedPrefs.getInstance().getRiderName());
        assertFalse(SharedPrefs.getInstance().hasBankInfo());
    }
}

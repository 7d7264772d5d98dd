/*
 * Checks that clicking the navigation header in ProfileActivity opens ProfileActivity again. It
 * then checks that the profile shows the expected rider name and the number stored in SharedPrefs,
 * and that logout finishes the screen, starts LoginActivity, clears rider 101's token on the
 * backend and resets the stored rider id to "-1".
 */
package in.miberel.radagast.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendCase {

    @Test
    public void theDrawerHeaderOpensTheProfileWhoseLogoutEndsTheSession() {
        loginAs(101);
        // Stored before the first launch so the number the profile shows can be compared with this
        // exact value.
        SharedPrefs.getInstance().setRiderNumber("9876543210");
        ProfileActivity start = launch(ProfileActivity.class, new Intent());
        start.findViewById(R.id.nav_header_details).performClick();
        Intent opened = nextStarted();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());

        // The started intent is launched by hand because Robolectric records a started activity
        // without creating it.
        ProfileActivity profile = launch(ProfileActivity.class, opened);
        assertTrue(showsText(profile.findViewById(R.id.tv_riderName), "Ravi Kumar"));
        assertTrue(showsText(profile.findViewById(R.id.tv_riderNumber), "9876543210"));
        profile.findViewById(R.id.tv_logout).performClick();
        // The next started intent is read only once the profile is finishing, so it is the one
        // logout started.
        waitFor("the login screen", () -> profile.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(backend.rider(101).token);
        assertEquals("-1", SharedPrefs.getInstance().getRiderId());
    }
}

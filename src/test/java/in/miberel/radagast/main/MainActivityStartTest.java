/*
 * With no rider logged in, MainActivity starts LoginActivity instead of its home. The test
 * launches that intent itself, finds the welcome text, then waits for the carousel's ViewPager to
 * move from page 0 to page 1 on its own.
 */
package in.miberel.radagast.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends BackendCase {

    @Test
    public void riderNotLoggedInIsSentToLoginWithTheWelcomeCarousel() {
        launch(MainActivity.class, new Intent());
        // Robolectric does not start the next activity by itself, so the intent MainActivity sent
        // is taken and launched by hand.
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, next);
        assertTrue(showsText(login.getWindow().getDecorView(), "Get Started"));

        // The carousel moves on by itself (every 3 s, on the fragment's timer thread)
        ViewPager pager = login.findViewById(R.id.welcome_info_pager);
        assertEquals(0, pager.getCurrentItem());
        waitFor("the carousel to advance", () -> pager.getCurrentItem() == 1);
    }
}

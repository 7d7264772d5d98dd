package in.miberel.radagast.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends BackendCase {

    @Test
    public void riderNotLoggedInIsSentToLoginWithTheWelcomeCarousel() {
        launch(MainActivity.class, new Intent());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, next);
        assertTrue(showsText(login.getWindow().getDecorView(), "Get Started"));
    }
}

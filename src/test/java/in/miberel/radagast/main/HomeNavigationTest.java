/*
 * Checks MainActivity's bottom navigation for rider 101 with no orders, so home is the idle cards.
 * Earnings and Demand open as back-stack entries, Back pops to the previous one and re-checks its
 * menu item, and Home clears the stack. A second test stores the on-duty flag before launch, and
 * home must then be the map. The helpers read the current fragment through BasePresenterActivity
 * and the checked state from the activity's bottomNavigationView menu.
 */
package in.miberel.radagast.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import backend.OrdersApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.demand.DemandFragment;
import in.miberel.radagast.earnings.EarningsFragment;
import in.miberel.radagast.idle.IdleCardsFragment;
import in.miberel.radagast.map.MapFragment;
import in.miberel.radagast.mvp.BasePresenterActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest extends BackendCase {

    @Test
    public void bottomNavOpensEarningsAndDemandOnTheBackStackAndHomeAgain() {
        MainActivity main = launchWithoutOrders();
        assertTrue(screen(main) instanceof IdleCardsFragment);

        tap(main, R.id.bottom_nav_earnings);
        assertTrue(screen(main) instanceof EarningsFragment);
        tap(main, R.id.bottom_nav_demand);
        assertTrue(screen(main) instanceof DemandFragment);
        // Two entries, one for each tab opened after home; home itself is not on the stack.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());

        // Back returns to Earnings, whose resume checks its own item again
        main.onBackPressed();
        waitFor("earnings", () -> screen(main) instanceof EarningsFragment);
        assertTrue(checked(main, R.id.bottom_nav_earnings));

        tap(main, R.id.bottom_nav_home);
        assertTrue(screen(main) instanceof IdleCardsFragment);
        // Tapping Home pops every entry, so the count drops to zero rather than growing to three.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(checked(main, R.id.bottom_nav_home));
    }

    @Test
    public void homeIsTheMapWhileOnDuty() {
        // The flag is stored before launching so it is already set when MainActivity chooses its
        // first fragment.
        SharedPrefs.getInstance().setIsRiderOnDuty(true);
        MainActivity main = launchWithoutOrders();
        assertTrue(screen(main) instanceof MapFragment);
        assertTrue(checked(main, R.id.bottom_nav_home));
    }

    private MainActivity launchWithoutOrders() {
        synchronized (backend) {
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 101);
        }
        loginAs(101);
        return launch(MainActivity.class, new Intent());
    }

    private static Object screen(MainActivity main) {
        return BasePresenterActivity.getFragmentFromCurrentActivity(main);
    }

    /**
     * Clicks the item, then waits until executePendingTransactions returns false, meaning no
     * fragment transaction was left to run, so the new screen is current before the caller
     * asserts.
     */
    private static void tap(MainActivity main, int itemId) {
        main.findViewById(itemId).performClick();
        waitFor("the screen to settle", () -> !main.getSupportFragmentManager().executePendingTransactions());
    }

    private static boolean checked(MainActivity main, int itemId) {
        return main.bottomNavigationView.getMenu().findItem(itemId).isChecked();
    }
}

/*
 * Tests the earnings tab under Robolectric. It covers today's balance and entries, paging that
 * resumes when the list footer binds again after a failed page, switching days from the date
 * strip, and the help icon. The help icon opens the payout image in an ImageDialogFragment when
 * the city's payout URL is usable, and shows a "not found" toast otherwise. The frodo URL in
 * AppConfigurableSharedPrefs decides which host pages are fetched from, so pointing it elsewhere
 * makes a page fail. payoutDialogShown tells whether that dialog fragment is attached.
 */
package in.miberel.radagast.earnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.DemandEarningsApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.AppConfigurableSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest extends BackendCase {

    @Test
    public void earningsTabShowsBalanceAndDayEntriesPagesOnAndOpensThePayoutImage() {
        loginAs(101);
        MainActivity activity = launch(MainActivity.class, new Intent());
        activity.findViewById(R.id.bottom_nav_earnings).performClick();
        View root = activity.getWindow().getDecorView();
        waitFor("today's earnings", () -> showsText(root, "BON-0312"));
        // The total carries the rupee sign and a thousands separator.
        assertEquals("\u20B91,198", ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString());

        // Scrolling to the footer loads the second and last page.
        RecyclerView entries = activity.findViewById(R.id.rv_transactions);
        // The first page fills positions 0–9, and the footer sits at position 10, where the later
        // scrolls and rebinds aim.
        assertEquals(11, entries.getAdapter().getItemCount());
        // A page that failed to load is asked for again when the footer binds again
        AppConfigurableSharedPrefs.getInstance().setFrodoUrl(activity, "127.0.0.1:1");
        entries.scrollToPosition(10);
        waitFor("the failed page", () -> showsText(root, "No Internet Connection"));
        AppConfigurableSharedPrefs.getInstance().setFrodoUrl(activity, backend.frodoHost());
        // Rebinding the footer's position makes it ask for the page again, now from the working
        // host.
        entries.getAdapter().notifyItemChanged(10);
        entries.scrollToPosition(10);
        waitFor("the next page", () -> entries.getAdapter().getItemCount() == 12);
        entries.scrollToPosition(11);
        waitFor("the last entry", () -> showsText(root, "ORD-40201"));

        // Yesterday, from the date strip.
        RecyclerView dates = activity.findViewById(R.id.rv_dateStrip);
        dates.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor("yesterday's earnings", () -> showsText(root, "BON-0311"));
        // Yesterday replaces today's list; three items in all are expected.
        assertEquals(3, entries.getAdapter().getItemCount());

        activity.findViewById(R.id.imageView_help).performClick();
        waitFor("the payout image", () -> payoutDialogShown(activity));
    }

    @Test
    public void dayWithoutEntriesSaysSoAndANonHttpPayoutUrlIsNotFound() {
        loginAs(101);
        synchronized (backend) {
            backend.area(DemandEarningsApi.class).payoutImages.put("Bangalore", "content://payouts/bangalore");
        }
        MainActivity activity = launch(MainActivity.class, new Intent());
        activity.findViewById(R.id.bottom_nav_earnings).performClick();
        View root = activity.getWindow().getDecorView();
        waitFor("today's earnings", () -> showsText(root, "BON-0312"));

        RecyclerView dates = activity.findViewById(R.id.rv_dateStrip);
        // The third date in the strip is a day the backend has no entries for.
        dates.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor("the empty day", () -> showsText(root, "No earnings for this date"));
        // An empty day has no items at all; no footer remains either.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_transactions)).getAdapter().getItemCount());

        activity.findViewById(R.id.imageView_help).performClick();
        assertEquals("Payout Structure Not Found", ShadowToast.getTextOfLatestToast());
        // The toast replaces the dialog; no ImageDialogFragment is attached.
        assertFalse(payoutDialogShown(activity));
    }

    private static boolean payoutDialogShown(MainActivity activity) {
        // Any added ImageDialogFragment counts, whatever its tag.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageDialogFragment && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }
}

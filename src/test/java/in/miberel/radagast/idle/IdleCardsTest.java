/*
 * Checks MainActivity's idle screen when rider 101 has no orders. The test waits until both notice
 * images from the backend are stored in DbSingleton and shown by Picasso in the idle cards list,
 * with the no-data layout hidden. It then clears the backend's notices and calls the fragment's
 * onRefresh. That empties the stored notices and shows the no-data layout over the old cards.
 */
package in.miberel.radagast.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import backend.OrdersApi;
import backend.RiderApi;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BasePresenterActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdleCardsTest extends BackendCase {

    @Test
    public void offDutyHomeShowsTheNoticeImagesAndTheNoDataLayoutOnceTheBoardEmpties() {
        synchronized (backend) {
            // Dropping all of rider 101's orders lets MainActivity open on IdleCardsFragment,
            // which the cast below relies on.
            backend.area(OrdersApi.class).orders.values().removeIf(order -> order.rider == 101);
        }
        loginAs(101);
        MainActivity main = launch(MainActivity.class, new Intent());
        IdleCardsFragment idle = (IdleCardsFragment) BasePresenterActivity.getFragmentFromCurrentActivity(main);
        RecyclerView cards = main.findViewById(R.id.recyclerView_idleCards);

        // Both the adapter count and the laid-out child count must reach two, so getChildAt(0)
        // below has a row.
        waitFor("the notice cards", () -> cards.getAdapter().getItemCount() == 2 && cards.getChildCount() == 2);
        List<NoticeBoardData.Notices> stored = DbSingleton.getInstance().getAllNoticeBoardImages();
        assertEquals(2, stored.size());
        // Stored URLs point at the hobbit host's /media/notice_ paths.
        assertTrue(stored.get(0).getUrl().startsWith("http://" + backend.hobbitHost() + "/media/notice_"));
        ImageView image = cards.getChildAt(0).findViewById(R.id.imageView_noticeBoardImage);
        // Picasso swaps the placeholder for the image it fetched from the stand-in
        waitFor("the notice image", () -> {
            Drawable drawable = image.getDrawable();
            // Picasso's drawable class is matched by simple name, not by type.
            return drawable != null && drawable.getClass().getSimpleName().equals("PicassoDrawable");
        });
        assertEquals(View.GONE, main.findViewById(R.id.layout_no_data).getVisibility());

        synchronized (backend) {
            // With the notices cleared, the next refresh gets none.
            backend.area(RiderApi.class).notices.clear();
        }
        idle.onRefresh();
        waitFor("the no-data layout", () -> main.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        // The refresh also clears the stored notices, not just the cards on screen.
        assertEquals(0, DbSingleton.getInstance().getAllNoticeBoardImages().size());
        assertTrue("the empty state covers the old cards", main.findViewById(R.id.layout_no_data).getBackground() != null);
    }
}

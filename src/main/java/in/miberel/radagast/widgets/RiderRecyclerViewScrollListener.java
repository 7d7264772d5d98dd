/*
 * After each scroll, the listener reads counts from the view's LinearLayoutManager and, if the
 * last item is in view and isWaitingResponse is false, sets the flag and calls performOnOverScroll
 * with null. The owner resets the flag to false to allow the next call, usually once more data
 * arrives.
 */
package in.miberel.radagast.widgets;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import in.miberel.radagast.interfaces.RiderRecyclerOverScrollInterface;

/**
 * RecyclerView ScrollListener class which gives necessary calls to be performed on scrolls on
 * RiderRecyclerView.
 */
public class RiderRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private final String TAG = getClass().getCanonicalName();

    /**
     * This stored view, not the one passed to onScrolled, supplies the layout manager.
     */
    private RecyclerView recyclerView;
    private RiderRecyclerOverScrollInterface riderRecyclerOverScrollInterface;
    // While true, no further over-scroll callback is made until it is reset to false.
    public boolean isWaitingResponse = true;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItemPosition;

    public RiderRecyclerViewScrollListener(RecyclerView recyclerView, RiderRecyclerOverScrollInterface riderRecyclerOverScrollInterface) {
        this.recyclerView = recyclerView;
        this.riderRecyclerOverScrollInterface = riderRecyclerOverScrollInterface;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        computeNextStepInScroll();
    }

    protected void computeNextStepInScroll() {
        // Any layout manager that is not a LinearLayoutManager or subclass throws
        // ClassCastException here.
        LinearLayoutManager riderAppLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        visibleItemCount = riderAppLayoutManager.getChildCount();
        totalItemCount = riderAppLayoutManager.getItemCount();
        firstVisibleItemPosition = riderAppLayoutManager.findFirstVisibleItemPosition();
        // Example: 5 visible items starting at position 15 in a list of 20 give 20 >= 20, so the
        // end counts as reached.
        if (!isWaitingResponse && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
            // Set before the callback so scroll events during loading cannot trigger it again.
            isWaitingResponse = true;
            Log.e(TAG, "REACHED LAST ITEM IN LIST");
            riderRecyclerOverScrollInterface.performOnOverScroll(null);
        }
    }
}

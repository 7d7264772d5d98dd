/*
 * A RecyclerView whose only addition is setOnOverScrollMethod, which builds a
 * RiderRecyclerViewScrollListener bound to this view, installs it and hands it back.
 */
package in.miberel.radagast.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import in.miberel.radagast.interfaces.RiderRecyclerOverScrollInterface;

/**
 * RecyclerView that can notify an interface when it is scrolled to the last item.
 */

public class RiderRecyclerView extends RecyclerView {
    private final String TAG = getClass().getCanonicalName();

    public RiderRecyclerView(Context context) {
        super(context);
    }

    public RiderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RiderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The returned listener starts with isWaitingResponse true, so the caller must set it false
     * before any over-scroll callback fires.
     */
    public RiderRecyclerViewScrollListener setOnOverScrollMethod(RiderRecyclerOverScrollInterface riderRecyclerOverScrollInterface) {
        RiderRecyclerViewScrollListener riderRecyclerViewScrollListener = new RiderRecyclerViewScrollListener(this, riderRecyclerOverScrollInterface);
        // setOnScrollListener keeps a single listener, so a second call replaces the first.
        setOnScrollListener(riderRecyclerViewScrollListener);
        return riderRecyclerViewScrollListener;
    }
}

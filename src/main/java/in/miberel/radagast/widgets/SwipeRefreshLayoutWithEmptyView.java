package in.miberel.radagast.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * SwipeRefreshLayout whose content is a container holding a list and the empty view shown in its
 * place. The pull to refresh works on whichever of them is shown: it is held back only while a
 * shown view can still scroll up.
 */
public class SwipeRefreshLayoutWithEmptyView extends SwipeRefreshLayout {

    public SwipeRefreshLayoutWithEmptyView(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutWithEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
            // A plain container: look at the list and the empty view inside it.
            if (child instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) child;
                for (int j = 0; j < container.getChildCount(); j++) {
                    View content = container.getChildAt(j);
                    if (content.getVisibility() == View.VISIBLE && content.canScrollVertically(-1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

/*
 * Static helpers for screen state and main-thread work: a rider-id check against the stored value,
 * showing or hiding a no-data layout, and posting EventBus events or toasts through a Handler on
 * the main looper so callers on any thread can use them.
 */
package in.miberel.radagast.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.miberel.radagast.R;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class UtilityMethods {

    public static boolean isRiderIdValid() {
        // Only a stored id equal to "-1", case ignored, counts as invalid.
        return !SharedPrefs.getInstance().getRiderId().equalsIgnoreCase("-1");
    }

    public static void showNoDataLayout(View noDataLayout, @DrawableRes @Nullable Integer iconId, @Nullable String errorMsg) {
        ImageView noDataIcon = noDataLayout.findViewById(R.id.imageView_noDataIcon);
        TextView noDataMsg = noDataLayout.findViewById(R.id.textView_noDataMsg);

        // A null icon or a message rejected by isValidString leaves what the layout already shows.
        if (iconId != null) {
            noDataIcon.setImageResource(iconId);
        }
        if (StringUtils.isValidString(errorMsg)) {
            noDataMsg.setText(errorMsg);
        }
        noDataLayout.setVisibility(View.VISIBLE);
    }

    public static void hideNoDataLayout(View noDataLayout) {
        noDataLayout.setVisibility(View.GONE);
    }

    public static void sendEventInEventBus(final Object object) {
        // Posting defers delivery even on the main thread, so subscribers run after the caller
        // returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(object);
            }
        });
    }

    public static void mainThreadToast(final Context context, final String message, final int duration) {
        // A null context skips the toast silently.
        if(context!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}

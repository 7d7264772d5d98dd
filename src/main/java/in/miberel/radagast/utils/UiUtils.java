package in.miberel.radagast.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.widgets.anim_button.IndeterminateProgressButton;
import in.miberel.radagast.widgets.anim_button.MorphingButton;

public class UiUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The colour value of a colour resource, read through the application context.
     */
    @ColorInt
    public static int getColor(@ColorRes int colorRes) {
        return ContextCompat.getColor(RadagastApp.getInstance(), colorRes);
    }

    /**
     * Vector drawables are inflated too.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int drawableRes) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }

    /**
     * Draws the drawable, vector or not, at its intrinsic size into a new bitmap.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, @DrawableRes int drawableRes) {
        Drawable drawable = getDrawable(context, drawableRes);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Height of the system status bar in pixels, 0 when the platform does not say.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The density bucket of the screen ("ldpi" to "xxxhdpi"), so that the server can pick image
     * sizes for it.
     */
    public static String getScreenType(Context context) {
        int densityDpi = getDisplayMetrics(context).densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        } else {
            return "xxxhdpi";
        }
    }

    /**
     * The context must be an activity (a fragment's getContext() is its activity). Hides the soft
     * keyboard from the focused view, or from the window when nothing has focus.
     */
    public static void hideKeyboard(Context context) {
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Morphs the button into a blue circle of its own height with a spinning arc; touches stay
     * blocked until the caller's unblockTouch.
     */
    public static void buttonProgressLoading(Context context, IndeterminateProgressButton button) {
        int size = button.getHeight();
        button.morphToProgress(getColor(R.color.mb_blue), Color.WHITE, size, size, size, 500);
    }

    /**
     * Morphs the button into a green circle of its own height with a check mark.
     */
    public static void morphToSuccess(Context context, MorphingButton button, int duration) {
        int size = button.getHeight();
        int green = getColor(R.color.order_accept_btn);
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(duration)
                .cornerRadius(size)
                .width(size)
                .height(size)
                .color(green)
                .colorPressed(green)
                .text("\u2713");
        button.morph(circle);
    }
}

/*
 * Shared helpers for network outcomes: a success hook that passes true to
 * NetworkUtils.handleLimitedConnection, and a method that shows an error Snackbar with a chosen
 * text color.
 */
package in.miberel.radagast.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import in.miberel.radagast.R;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.UiUtils;

public class NetworkResponseHandling {

    public static void handleSuccessResponse(){
        NetworkUtils.handleLimitedConnection(true);
    }

    public static void showNetworkErrorInSnackBar(final View view, @NonNull final String errorMessage, final int snackBarLength, @ColorRes final int textColorId){
        if (view != null) {
            // Posting to the main looper lets callers on worker threads use this method; the
            // Snackbar is then built and shown on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Snackbar snackbar = Snackbar.make(view, errorMessage, snackBarLength);
                    // snackbar_text is the design library's message view, looked up here so its
                    // text can be recolored.
                    TextView snackBarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackBarTextView.setTextColor(UiUtils.getColor(textColorId));
                    snackbar.show();
                }
            });
        }else {
            // Without a view nothing is shown: only a fixed debug line is logged, and the error
            // message is dropped.
            Log.d("View null", "View null");
        }
    }
}

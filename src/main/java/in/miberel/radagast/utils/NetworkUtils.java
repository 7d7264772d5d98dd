package in.miberel.radagast.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.miberel.radagast.singletons.SnackbarSingleton;

import okhttp3.MediaType;

public class NetworkUtils {

    /**
     * Type of every JSON request body.
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final int TYPE_NOT_CONNECTED = 0, TYPE_WIFI = 1, TYPE_MOBILE = 2, TYPE_OTHER = 3;

    /**
     * 0 when no network is connected; otherwise 1 for Wi-Fi, 2 for mobile data and 3 for any other
     * network.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_OTHER;
    }

    /**
     * Called with what a request just showed: false when it could not reach the server, true when
     * an answer came back. Shows or dismisses the no-connection bar to match.
     */
    public static void handleLimitedConnection(boolean isConnectionWorking) {
        SnackbarSingleton snackbar = SnackbarSingleton.getInstance();
        if (isConnectionWorking) {
            if (snackbar.isShown()) {
                snackbar.dismiss();
            }
        } else if (!snackbar.isShown()) {
            snackbar.show();
        }
    }
}

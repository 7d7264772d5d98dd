package in.miberel.radagast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's one GoogleApiClient, built with the location services API and connected as soon
 * as it is created.
 */
public class GoogleApiHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "GoogleApiHelper";

    private GoogleApiClient googleApiClient;

    /**
     * Callers waiting for the connection; each is told once, on connect or on failure.
     */
    private final List<GMSCallBack> pendingCallBacks = new ArrayList<>();

    public GoogleApiHelper(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public boolean isConnected() {
        return googleApiClient.isConnected();
    }

    /**
     * Connects if needed and tells the callback. A client that is already connected reports
     * nothing again, so the callback is answered here.
     */
    public void connect(GMSCallBack gmsCallBack) {
        if (googleApiClient.isConnected()) {
            gmsCallBack.onConnected();
        } else {
            synchronized (pendingCallBacks) {
                pendingCallBacks.add(gmsCallBack);
            }
            googleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "GoogleApiClient connected");
        for (GMSCallBack gmsCallBack : takePendingCallBacks()) {
            gmsCallBack.onConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.w(TAG, "GoogleApiClient connection suspended: " + cause);
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "GoogleApiClient connection failed: " + connectionResult.getErrorCode());
        for (GMSCallBack gmsCallBack : takePendingCallBacks()) {
            gmsCallBack.onFailure();
        }
    }

    private List<GMSCallBack> takePendingCallBacks() {
        synchronized (pendingCallBacks) {
            List<GMSCallBack> callBacks = new ArrayList<>(pendingCallBacks);
            pendingCallBacks.clear();
            return callBacks;
        }
    }

    /**
     * Result of connect(GMSCallBack).
     */
    public interface GMSCallBack {
        void onConnected();

        void onFailure();
    }
}

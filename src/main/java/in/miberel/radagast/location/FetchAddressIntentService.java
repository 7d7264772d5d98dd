/*
 * An IntentService that handles each request on its worker thread. It reads the ResultReceiver and
 * Location from the intent extras and asks the Geocoder for one address at that point. It then
 * sends back either the locality or a short failure message, and each failure path returns early
 * so that one result is sent per intent.
 */
package in.miberel.radagast.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import in.miberel.radagast.utils.ConstantKeys;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the city of a location with the platform Geocoder and answers the ResultReceiver in
 * ConstantKeys.RECEIVER: SUCCESS_RESULT with the city (locality) under RESULT_DATA_KEY, or
 * FAILURE_RESULT with the reason under the same key.
 */
public class FetchAddressIntentService extends IntentService {
    private static final String TAG = "FetchAddressIntentService";

    /**
     * The name passed to super names the worker thread.
     */
    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(ConstantKeys.RECEIVER);
        Location location = intent.getParcelableExtra(ConstantKeys.LOCATION_DATA_EXTRA);

        // Geocoder.isPresent tells whether the platform has a geocoding backend. Without one,
        // getFromLocation cannot return results, so the request fails straight away.
        if (!Geocoder.isPresent()) {
            deliverResultToReceiver(receiver, ConstantKeys.FAILURE_RESULT, "Geocoder not available");
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> addresses;
        // IOException covers network or service trouble. IllegalArgumentException is thrown for a
        // latitude outside -90..90 or a longitude outside -180..180.
        try {
            // Only the best match is needed
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Geocoder failed for " + location.getLatitude() + ", " + location.getLongitude(), e);
            deliverResultToReceiver(receiver, ConstantKeys.FAILURE_RESULT, "Geocoder failed");
            return;
        }

        // Three cases count as failure: no list, an empty list, or a first address with no
        // locality, such as a point out at sea.
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
            deliverResultToReceiver(receiver, ConstantKeys.FAILURE_RESULT, "No city found");
        } else {
            deliverResultToReceiver(receiver, ConstantKeys.SUCCESS_RESULT, addresses.get(0).getLocality());
        }
    }

    /**
     * Success and failure both put their text under RESULT_DATA_KEY, so receivers tell them apart
     * only by the result code.
     */
    private void deliverResultToReceiver(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(ConstantKeys.RESULT_DATA_KEY, message);
        receiver.send(resultCode, bundle);
    }
}

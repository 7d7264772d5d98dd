// Stand-in for Google Play services' com.google.android.gms.common.api.Status: a status code and,
// when the user can fix the cause, the screen that fixes it.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.Nullable;

public class Status {

    private final int statusCode;
    @Nullable
    private final Intent resolution;

    public Status(int statusCode, @Nullable Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Opens the resolution screen for a result to requestCode; a status with no resolution does
     * nothing, as with Play services. A screen that cannot be opened is reported as a failed send.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            try {
                activity.startActivityForResult(resolution, requestCode);
            } catch (ActivityNotFoundException e) {
                throw new IntentSender.SendIntentException(e);
            }
        }
    }
}

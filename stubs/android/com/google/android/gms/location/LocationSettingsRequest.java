// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest: the
// location requests whose settings are checked, and whether the settings dialog always shows.
package com.google.android.gms.location;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Only holds the requests and the always-show flag; SettingsApi in these stubs ignores the request
 * and checks only whether the gps or network provider is on.
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> locationRequests;
    private final boolean alwaysShow;

    private LocationSettingsRequest(List<LocationRequest> locationRequests, boolean alwaysShow) {
        this.locationRequests = locationRequests;
        this.alwaysShow = alwaysShow;
    }

    public static final class Builder {

        private final List<LocationRequest> locationRequests = new ArrayList<>();
        private boolean alwaysShow;

        public Builder setAlwaysShow(boolean alwaysShow) {
            this.alwaysShow = alwaysShow;
            return this;
        }

        public Builder addLocationRequest(@NonNull LocationRequest request) {
            locationRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(locationRequests, alwaysShow);
        }
    }
}

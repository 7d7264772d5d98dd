// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment. No map tiles
// are drawn: the fragment shows a plain view and holds a GoogleMap that keeps what the app puts on
// it. The map is ready once the fragment is created.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    /** Land colour of a map, so the empty map area shows. */
    private static final int MAP_BACKGROUND = 0xFFE8E4D8;

    private GoogleMap googleMap;
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /**
     * Hands the map to the callback at once when the fragment has been created, otherwise as soon
     * as it is.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (googleMap != null) {
            callback.onMapReady(googleMap);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        googleMap = new GoogleMap();
        for (OnMapReadyCallback callback : pendingCallbacks) {
            callback.onMapReady(googleMap);
        }
        pendingCallbacks.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = new View(inflater.getContext());
        mapView.setBackgroundColor(MAP_BACKGROUND);
        return mapView;
    }
}

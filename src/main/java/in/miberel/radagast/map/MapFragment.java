/*
 * Shows the rider's map screen. It centres on the last known location and, when the local database
 * holds a demand slot that has not ended, it marks the closest one, shows a banner naming it and
 * fits the camera around both points. updateMapMarkers runs from onResume, from onMapReady and
 * after each demand alert, and it draws nothing until both the GoogleMap and a location exist, so
 * either lifecycle order works. Between onStart and onStop the fragment listens on the default
 * EventBus for demand and off-duty events, and the refresh button asks the host MainActivity to
 * fetch orders behind a progress dialog.
 */
package in.miberel.radagast.map;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.miberel.radagast.HomeFragment;
import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.db.DbSingleton;
import in.miberel.radagast.demand.doms.DemandResponse;
import in.miberel.radagast.event_doms.DemandEventData;
import in.miberel.radagast.event_doms.OffDutyEvent;
import in.miberel.radagast.idle.IdleCardsFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.PresenterFactory;
import in.miberel.radagast.network.NetworkResponseHandling;
import in.miberel.radagast.receivers.AlarmReceiver;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.DateTimeUtils;
import in.miberel.radagast.utils.LocationUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UiUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The host must be a MainActivity that also implements FragmentSwitchListener, since both casts
 * below fail otherwise.
 */
public class MapFragment extends HomeFragment<MapContract.Presenter, MapContract.View> implements MapContract.View, OnMapReadyCallback, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    private static final String TAG = "MapFragment";

    private View rootView;
    private LinearLayout navigateLayout;
    private TextView highDemandText;
    private FloatingActionButton refreshButton;
    /**
     * Set from the host context in onAttach, and used to replace this screen with
     * IdleCardsFragment when the rider goes off duty.
     */
    IdleCardsFragment.FragmentSwitchListener fragmentSwitchListener;
    private MapContract.Presenter presenter;
    /**
     * Stays null until onMapReady, so updateMapMarkers does nothing before the map arrives.
     */
    private GoogleMap googleMap;
    private View highDemandView;
    /**
     * A new dialog is made on each refresh tap, and whichever one is held here is dismissed by the
     * fetch callback or by onDestroyView.
     */
    private ProgressDialog progressDialog;

    public static MapFragment newInstance() {
        Bundle args = new Bundle();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        refreshButton = rootView.findViewById(R.id.refresh_fab);
        highDemandText = rootView.findViewById(R.id.high_demand_text);
        navigateLayout = rootView.findViewById(R.id.navigate_layout);
        highDemandView = rootView.findViewById(R.id.high_demand_view);
        // The map fragment is looked up by tag first, so the one the child fragment manager
        // restores after re-creation is reused and no second map is stacked into the container.
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
        if (mapFrag == null) {
            mapFrag = SupportMapFragment.newInstance();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.linearLayout_mapFragContainer, mapFrag, "mapFragment");
            ft.commit();
            // This runs the add at once, so mapFrag is attached before getMapAsync is called on
            // it.
            getChildFragmentManager().executePendingTransactions();
        }
        mapFrag.getMapAsync(this);
        setToolbarTitle("Online");
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchOrdersFromMain();
            }
        });
        return rootView;
    }

    public void fetchOrdersFromMain() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading Orders");
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
        ((MainActivity) getActivity()).fetchOrders(new MainActivity.OrderFetchListener() {
            @Override
            public void success() {
                // A fragment that is no longer added skips the dismiss here and leaves it to
                // onDestroyView.
                if(isAdded())
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a wrong host is reported at once and not when the rider
        // later goes off duty.
        try {
            fragmentSwitchListener = (IdleCardsFragment.FragmentSwitchListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FragmentSwitchListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so the @Subscribe methods get events
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateBottomNavIcons(getString(R.string.home));
        // Redrawing on every resume re-reads the demand slots, so slots whose end time has passed
        // drop off the map.
        updateMapMarkers();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The location permission must already be granted; the Maps SDK throws a SecurityException
        // otherwise.
        googleMap.setMyLocationEnabled(true);
        updateMapMarkers();
    }

    private void updateMapMarkers() {
        final Location lastLocation = LocationUtils.getLastKnownLocationData().getLastKnownLocation();
        if (googleMap != null && lastLocation != null) {
            // Markers of earlier updates go first, so only the current closest demand is shown.
            googleMap.clear();
            final DemandResponse closestDemand = getClosestDemand(lastLocation);
            if (closestDemand != null) {
                highDemandView.setVisibility(View.VISIBLE);
                highDemandText.setText("High demand at " + closestDemand.getPlace());
                // Coordinates are stored as strings. A malformed value makes parseDouble throw;
                // getClosestDemand skips slots without them.
                LatLng closestDemandLatLng = new LatLng(Double.parseDouble(closestDemand.getLatitude()), Double.parseDouble(closestDemand.getLongitude()));
                // The seller icon is decoded at full size and scaled to a 30dp square, so the
                // marker looks the same on every screen density.
                int imageWidth = UiUtils.dpToPx(30);
                int imageHeight = UiUtils.dpToPx(30);
                Bitmap demandBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_seller_icon);
                demandBitmap = Bitmap.createScaledBitmap(demandBitmap, imageWidth, imageHeight, false);
                final Marker demandMarker = googleMap.addMarker(new MarkerOptions().position(closestDemandLatLng).title(closestDemand.getPlace()).icon(BitmapDescriptorFactory.fromBitmap(demandBitmap)));
                // The bounds span the demand point and the rider's position, so the fitted camera
                // shows both.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(closestDemandLatLng);
                if (lastLocation != null) {
                    builder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                }
                LatLngBounds bounds = builder.build();
                // offset from edges of the map in pixels
                final int padding = UiUtils.dpToPx(20);
                // The bounds update needs a map that has been measured, so it is only built here
                // and is applied later, in onMapLoaded.
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                highDemandView.getViewTreeObserver().addOnGlobalLayoutListener(new
                        ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                    if (highDemandView.getVisibility() == View.VISIBLE) {
                                        // The bottom padding is twice the banner height so the
                                        // fitted camera keeps both points above the banner. This
                                        // runs on the first layout pass with the banner visible.
                                        googleMap.setPadding(padding, padding, padding, highDemandView.getHeight()*2);
                                        highDemandView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                            }
                        });
                // Each call replaces the earlier loaded callback, so only the latest closest
                // demand is animated to.
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        googleMap.animateCamera(cu);
                    }
                });
                // The info window shows when the marker is drawn and shows again on any tap on the
                // map, and each time it hides after three seconds.
                showMarkerInfo(demandMarker);
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        showMarkerInfo(demandMarker);
                    }
                });
                navigateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The navigation URI passes the parsed demand coordinates as the
                        // destination address. Because setPackage limits the intent to the Google
                        // Maps app, startActivity throws ActivityNotFoundException when that app
                        // is missing.
                        String uri = "http://maps.google.com/maps?f=d&hl=en&daddr=" + Double.parseDouble(closestDemand.getLatitude()) + "," + Double.parseDouble(closestDemand.getLongitude());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                });
            } else {
                // With no active demand, the camera zooms to level 16 on the rider with traffic
                // shown, and 72dp of bottom padding is kept clear for the overlaid controls.
                LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
                googleMap.setTrafficEnabled(true);
                googleMap.setPadding(0, 0, 0, UiUtils.dpToPx(72));
            }
        }
    }

    @Subscribe
    public void onRiderGoesOffDuty(OffDutyEvent offDutyEvent) {
        // The event alone switches nothing: the stored duty flag must also read off duty.
        if (!SharedPrefs.getInstance().getIsRiderOnDuty()) {
            fragmentSwitchListener.onSwitchFragment(IdleCardsFragment.newInstance());
        }
    }

    @Subscribe
    public void onDemandEvent(final DemandEventData demandEventData) {
        // Events can arrive while the fragment is detached, when getContext would be null, so
        // these are ignored.
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("High Demand Alert");
            builder.setMessage("High Demand at " + demandEventData.getPlace()
                    + " will start from " + DateTimeUtils.stringifyDateTimeFromServer(demandEventData.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "hh:mm a"));
            builder.setIcon(R.drawable.ic_error_black_24dp);
            builder.setPositiveButton("Navigate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The place name is URI-encoded so that spaces or symbols in it can't break
                    // the query string. The coordinates are inserted as the strings the event
                    // carries.
                    String uri = String.format(Locale.ENGLISH, "https://www.google.com/maps/dir/?api=1&destination=%s,%s (%s)&travelmode=driving&dir_action=navigate",
                            demandEventData.getLati(), demandEventData.getLongi(), Uri.encode(demandEventData.getPlace()));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            });
            builder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // show() builds and displays the dialog, and its window is then moved and changed in
            // place.
            AlertDialog dialog = builder.show();
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                // The alert sits 48dp above the bottom edge with no dimming, so the map above it
                // stays fully visible.
                wlp.gravity = Gravity.BOTTOM;
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                wlp.y = UiUtils.dpToPx(48);
                window.setAttributes(wlp);
            }
            // This re-reads the demand slots from the database, so the marker follows the stored
            // data and not this event's own coordinates.
            updateMapMarkers();
            dialog.setOnCancelListener(this);
            dialog.setOnDismissListener(this);
        }
    }

    private void showMarkerInfo(final Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
            // The Handler binds to the calling thread's looper, here the main thread, which the
            // marker calls require.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    marker.hideInfoWindow();
                }
            }, 3000);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Schedules an AlarmReceiver broadcast with fixed demand extras one
     * DateTimeUtils.MINUTE_MILLIS from now, and RTC_WAKEUP wakes the device for it.
     */
    public void setDummyAlarm() {
        AlarmManager alarmManager = (AlarmManager) RadagastApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        intent.putExtra("ARG_DEMAND_PLACE", "Big Brewsky");
        intent.putExtra("ARG_DEMAND_START_TIME", "2019-06-14T09:30:00Z");
        intent.putExtra("ARG_DEMAND_LATI", "12.9444461");
        intent.putExtra("ARG_DEMAND_LONGI", "77.6419205");
        // The same request code and intent give back the same PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 143857, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The pending alarm for this intent is cancelled before the new one is set, so repeated
        // calls leave just one alarm queued.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateTimeUtils.MINUTE_MILLIS, pendingIntent);
    }

    @NonNull
    @Override
    protected PresenterFactory<MapContract.Presenter> getPresenterFactory() {
        // The fragment's tag is passed to the factory as its title.
        return new MapPresenterFactory(tag());
    }

    @Override
    protected void onPresenterCreatedOrRestored(@NonNull MapContract.Presenter presenter) {
        // The base class calls this with the presenter it created or restored, and the reference
        // is kept for this view.
        this.presenter = presenter;
    }

    @Override
    protected int loaderId() {
        return 105;
    }

    @NonNull
    @Override
    protected String tag() {
        return TAG;
    }

    @Override
    public void showSnackbar(@NonNull String errorMessage, int snackBarLength, @ColorRes int textColorId) {
        // rootView is set in onCreateView, and this check keeps a late network error from reaching
        // a fragment that has been detached.
        if (getContext() != null && isAdded()) {
            NetworkResponseHandling.showNetworkErrorInSnackBar(rootView, errorMessage, snackBarLength, textColorId);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // A fetch still running when the screen goes would leave its dialog open.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * The scan walks every stored slot and keeps the one nearest the rider that has location
     * strings and an end time not before now. Only a strictly smaller distance replaces the best
     * one, so on a tie the earlier slot wins. An empty list or a list with no qualifying slot
     * returns null. Example: slots at 2 km and 5 km plus an ended one at 1 km give the 2 km slot.
     */
    private DemandResponse getClosestDemand(Location riderLoc) {
        DemandResponse closestDemand = null;
        if (riderLoc != null) {
            ArrayList<DemandResponse> demandResponseList = DbSingleton.getInstance().readAllDemandData();
            // Any finite distance is below Float.MAX_VALUE, so the first qualifying slot is always
            // taken.
            float minimumDist = Float.MAX_VALUE;
            Location demandLoc;
            float distance;
            for (DemandResponse demand : demandResponseList) {
                // Null entries and slots without a location are skipped.
                if (demand != null && StringUtils.isValidString(demand.getLatitude()) && StringUtils.isValidString(demand.getLongitude())) {
                    long endTime = DateTimeUtils.convertStringDateTimeInLong(demand.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "dd-MMM-yyyy hh:mm aa", true);
                    // A slot whose end time equals the current millisecond still counts as active.
                    if (endTime >= System.currentTimeMillis()) {
                        demandLoc = new Location("demandLoc");
                        demandLoc.setLatitude(Double.parseDouble(demand.getLatitude()));
                        demandLoc.setLongitude(Double.parseDouble(demand.getLongitude()));
                        // distanceTo gives the distance in metres between the two points.
                        distance = demandLoc.distanceTo(riderLoc);
                        if (distance < minimumDist) {
                            minimumDist = distance;
                            closestDemand = demand;
                        }
                    }
                }
            }
        }
        return closestDemand;
    }

}

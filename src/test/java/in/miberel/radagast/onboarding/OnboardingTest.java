/*
 * A Robolectric test of signing up a new phone number: OTP verification leads to
 * OnboardingActivity, where name and city are checked before the register request, and the rider
 * ends up on MainActivity stored with the city found from the device location. The GPS fix is
 * simulated, FetchAddressIntentService is run by hand, and the BengaluruGeocoder shadow makes
 * every location resolve to Bengaluru, which the screen preselects as Bangalore. LoginTest helpers
 * drive the login screens and check the started activities.
 */
package in.miberel.radagast.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import backend.Rider;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.R;
import in.miberel.radagast.location.FetchAddressIntentService;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.login.LoginTest;
import in.miberel.radagast.login.otp.OtpFragment;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnboardingTest.BengaluruGeocoder.class)
public class OnboardingTest extends BackendCase {

    private static final String NEW_PHONE = "9123456789";

    @Test
    public void newNumberIsVerifiedAndRegisteredInTheCityOfTheDevice() {
        // The device is in Bengaluru, with its GPS on
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and one current fix is simulated so the app gets a location to look up.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9352);
        here.setLongitude(77.6245);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(here);

        LoginActivity login = LoginTest.otpScreen(NEW_PHONE);
        OtpFragment otp = (OtpFragment) LoginTest.current(login);
        // An unknown number puts the OTP step into ONBOARD mode and shows the new-rider layout.
        assertEquals("ONBOARD", otp.getAction());
        assertTrue(otp.getView().findViewById(R.id.linearLayout_newrider).isShown());
        // The correct OTP is taken from the backend for this number.
        LoginTest.enterOtp(login, backend.otpFor(NEW_PHONE));
        waitFor("OnboardingActivity", () -> LoginTest.nextStartedIs(OnboardingActivity.class));

        OnboardingActivity onboarding = launch(OnboardingActivity.class, new Intent());
        Spinner cities = onboarding.findViewById(R.id.spinner_city);
        // The backend serves five cities; the spinner is filled once they load.
        waitFor("the city list", () -> cities.getCount() == 5);

        // Without a name, then without a city: an error and no request (each shows a progress dialog)
        Dialog shown = ShadowDialog.getLatestDialog();
        onboarding.findViewById(R.id.button_register).performClick();
        assertEquals("Please enter your full name", String.valueOf(
                ((TextInputLayout) onboarding.findViewById(R.id.textInputLayout_fullName)).getError()));
        ((EditText) onboarding.findViewById(R.id.editText_fullName)).setText("Kiran Rao");
        onboarding.findViewById(R.id.button_register).performClick();
        assertEquals("Please select a city", ShadowToast.getTextOfLatestToast());
        // The same latest dialog means no new progress dialog, so neither invalid attempt sent a
        // request.
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Started service intents are skipped until the address lookup is found; the loop assumes
        // one was started, because a null intent would fail.
        Intent lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!lookup.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
            lookup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // handleIntent runs the lookup on this thread with the shadow geocoder.
        Robolectric.buildIntentService(FetchAddressIntentService.class, lookup).handleIntent();
        // The locality Bengaluru maps to the Bangalore entry in the city list.
        waitFor("Bangalore preselected", () -> "Bangalore".equals(String.valueOf(cities.getSelectedItem())));

        onboarding.findViewById(R.id.button_register).performClick();
        waitFor("MainActivity", () -> LoginTest.nextStartedIs(MainActivity.class));

        Rider rider = backend.riderByPhone(NEW_PHONE);
        assertEquals("Kiran Rao", rider.fullName);
        assertEquals("Bangalore", rider.city);
        // The stored rider id comes from the rider the backend created for this number.
        assertEquals(String.valueOf(rider.id), SharedPrefs.getInstance().getRiderId());
        assertEquals("Bangalore", SharedPrefs.getInstance().getCityName());
    }

    /** The device's geocoder, which Robolectric lacks: every location is in Bengaluru. */
    @Implements(Geocoder.class)
    public static class BengaluruGeocoder {
        @Implementation
        protected void __constructor__(Context context, Locale locale) {
        }

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder present lets the app use it.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Bengaluru");
            return Collections.singletonList(address);
        }
    }
}

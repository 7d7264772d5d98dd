/*
 * Checks how the app's network layer handles sessions against the backend. An expired token must
 * be renewed through validate_token/ and the call retried. A refused renewal, an inactive rider
 * and a 412 from a login elsewhere must each log the rider out, leaving rider id "-1", an empty
 * token and LoginActivity started. A renewal answered with 404 must hand the original 401 back to
 * the caller, and the client's calls must be built with https.
 */
package in.miberel.radagast.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import backend.Rider;

import in.miberel.radagast.BackendCase;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.AppConfigurableSharedPrefs;
import in.miberel.radagast.shared_prefs.SharedPrefs;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest extends BackendCase {

    /**
     * Set once a LoginActivity intent is seen and kept across polls, because loginStarted drains
     * the started intents and a later poll would not see it again. assertMainStartLogsOut resets
     * it for each case.
     */
    private boolean loginShown;

    @Test
    public void staleTokenIsRenewedAndTheCallRetriedWithIt() {
        Rider ravi = loggedIn(101);
        // The stale token is kept so the renewed one can be shown to differ from it.
        String stale = SharedPrefs.getInstance().getAuthToken();
        backend.expireToken(101);

        launch(MainActivity.class, new Intent());
        // The frodo profile answer, which only the current token gets, stores the support number
        waitFor("the profile through the renewed token",
                () -> "08040001111".equals(SharedPrefs.getInstance().getSupportNumber()));
        synchronized (backend) {
            // The stored token must equal the backend's current token for the rider, read under
            // the backend's monitor.
            assertEquals(ravi.token, SharedPrefs.getInstance().getAuthToken());
        }
        assertNotEquals(stale, ravi.token);
        assertEquals("101", SharedPrefs.getInstance().getRiderId());
    }

    @Test
    public void refusedRenewalInactiveRiderAnd412LogTheRiderOut() throws IOException {
        // validate_token/ answers 403: the number sent is not the rider's
        loggedIn(101);
        // Set after loggedIn, this overrides the phone it stored, so the renewal sends a number
        // that doesn't match.
        SharedPrefs.getInstance().setRiderNumber("9000000000");
        backend.expireToken(101);
        assertMainStartLogsOut("logout on a refused renewal");

        // validate_token/ answers the token "inactive": the rider was deactivated
        loggedIn(104);
        backend.expireToken(104);
        assertMainStartLogsOut("logout of an inactive rider");

        // The rider logged in on another device, which ended this session: 412 with a message
        loggedIn(101);
        // The second login goes over plain HTTP from a separate client, so it is the app's session
        // that ends.
        loginOnAnotherDevice(backend.rider(101).phone);
        assertMainStartLogsOut("logout on 412");
        assertEquals("You have logged in on another device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRenewalDeliversThe401AndCallsAskForHttps() throws IOException {
        loggedIn(101);
        backend.expireToken(101);
        // The renewal reaches a host without validate_token/ and gets 404
        AppConfigurableSharedPrefs.getInstance().setHobbitUrl(RadagastApp.getInstance(), backend.frodoHost());
        // execute() runs the call synchronously on the test thread; the 401 arrives as the
        // Response's code, not as an exception.
        NetworkApis api = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient();
        assertEquals(401, api.fetchRiderProfileCall("101").execute().code());

        // Only a server on the loopback, as the stand-in is, gets plain HTTP
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{}");
        // request() only builds the request without sending it, so these lines check the URL
        // scheme and reach no server.
        assertEquals("https", api.uploadBankInfo(body).request().url().scheme());
        assertEquals("https", api.otpVerificationHl(body).request().url().scheme());
        assertEquals("https", api.otpVerificationFrodo(body).request().url().scheme());
        assertEquals("https", api.validateToken("101", body).request().url().scheme());
    }

    /**
     * Stores the backend record's phone after login because the renewal sends it. Returns the
     * backend's Rider so its token can be read later.
     */
    private Rider loggedIn(int riderId) {
        loginAs(riderId);
        SharedPrefs.getInstance().setRiderNumber(backend.rider(riderId).phone);
        return backend.rider(riderId);
    }

    /** Starts MainActivity and waits for LoginActivity, the rider forgotten and no call running. */
    private void assertMainStartLogsOut(String what) {
        loginShown = false;
        launch(MainActivity.class, new Intent());
        // The app's OkHttpClient is taken from Retrofit's call factory so its dispatcher can be
        // watched. Waiting for zero running calls keeps a late answer from changing the prefs
        // after the checks.
        OkHttpClient client = (OkHttpClient) RadagastApp.getInstance().getNetworkWrapperSingleton().getRetrofit().callFactory();
        waitFor(what, () -> loginStarted() && client.dispatcher().runningCallsCount() == 0);
        assertEquals("-1", SharedPrefs.getInstance().getRiderId());
        assertEquals("", SharedPrefs.getInstance().getAuthToken());
    }

    private boolean loginStarted() {
        // Drains every intent started since the last poll and sets loginShown if any targets
        // LoginActivity; intents without a component are skipped.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                loginShown = true;
            }
        }
        return loginShown;
    }

    /** Another phone with the app logs the same rider in: login/, then OTPverify/ with the OTP. */
    private void loginOnAnotherDevice(String phone) throws IOException {
        post("login/", "{\"allottedphone\":\"" + phone + "\"}");
        post("OTPverify/", "{\"allottedphone\":\"" + phone + "\",\"OTP\":\"" + backend.otpFor(phone) + "\"}");
    }

    private void post(String path, String json) throws IOException {
        // Sent through a new OkHttpClient, outside the app's network stack, to the hobbit host
        // with device-id set to another-device. Any status but 200 fails the test, and
        // try-with-resources closes the response.
        Request request = new Request.Builder()
                .url("http://" + backend.hobbitHost() + "/app/freelance/v1/" + path)
                .header("device-id", "another-device")
                .post(RequestBody.create(MediaType.parse("application/json"), json))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }
}

package in.miberel.radagast.network;

import android.content.Intent;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.event_doms.LogoutEvent;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.StringUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Renews the auth token synchronously when a request gets a 401 and retries the request with the
 * token saved afterwards.
 */
public class TokenAuthenticator implements Authenticator {

    private static final String TAG = "TokenAuthenticator";
    private static TokenAuthenticator instance;

    private TokenAuthenticator() {
    }

    public static TokenAuthenticator getInstance() {
        if (instance == null) {
            instance = new TokenAuthenticator();
        }
        return instance;
    }

    /**
     * The authenticate method is called when a HTTP 401 response is received from a remote web server.
     */
    @Override
    public synchronized Request authenticate(Route route, Response response) {

        // The method is synchronized, so concurrent 401s are handled one at a time. A later
        // request whose header token no longer matches the saved one skips renewal and simply
        // retries, unless the saved token was cleared by a logout.
        String currentTokenInRequestHeader = "";
        String currentTokenSaved = "";

        String authorizationHeader = response.request().header("Authorization");

        if(StringUtils.isValidString(authorizationHeader)){
            // "Token abc123" splits into ["", "abc123"], so the token is at index 1.
            String[] headerParts = authorizationHeader.split("Token ");
            if(headerParts.length > 1){
                currentTokenInRequestHeader = headerParts[1];
            }
        }

        currentTokenSaved = SharedPrefs.getInstance().getAuthToken();

        if(currentTokenInRequestHeader.equalsIgnoreCase(currentTokenSaved) || !StringUtils.isValidString(currentTokenInRequestHeader)){
            // If the request carried no token or the currently saved one, perform token renew
            Log.d(TAG, "Authenticating for response: " + response);
            Log.d(TAG, "Challenges: " + response.challenges());

            // API call to renew user token
            JSONObject paramsObj = NetworkParams.getParamsForTokenRenew();
            NetworkApis client = RadagastApp.getInstance().getNetworkWrapperSingleton().getClient();
            RequestBody body = RequestBody.create(NetworkUtils.MEDIA_TYPE, paramsObj.toString());
            Call<ValidateTokenResponseData> call =  client.validateToken(SharedPrefs.getInstance().getRiderId(), body);
            retrofit2.Response<ValidateTokenResponseData> renewTokenResponse;

            try {
                // This blocks the OkHttp thread until renewal finishes. Returning null on an IO
                // failure makes OkHttp stop retrying and deliver the original 401.
                renewTokenResponse = call.execute();
            } catch (IOException e) {
                Crashlytics.logException(e);
                return null;
            }

            // A 403, or a token of "inactive", clears the saved token and logs the user out the
            // same way a 412 does.
            if(renewTokenResponse.code() == 403 || (renewTokenResponse.body() != null && renewTokenResponse.body().getToken().equalsIgnoreCase("inactive")) ){
                // Renewal refused or user inactive: clear the token and log out
                RadagastApp ctx = RadagastApp.getInstance();
                Intent mIntent = null;
                SharedPrefs.getInstance().setAuthToken("");

                if(ctx.getCurrentActivity() instanceof MainActivity){
                    UtilityMethods.sendEventInEventBus(new LogoutEvent());
                } else {
                    if (!(ctx.getCurrentActivity() instanceof LoginActivity)) {
                        mIntent = new Intent(ctx, MainActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mIntent.putExtra("LOGOUT EVENT", "Logout Event");
                        ctx.startActivity(mIntent);
                    }
                }
                // No retry: OkHttp delivers the 401 as it is
                return null;
            } else if (renewTokenResponse.isSuccessful()) {
                SharedPrefs.getInstance().setAuthToken(renewTokenResponse.body().getToken());
            } else {
                // Renewal failed: no retry with the stale token, OkHttp delivers the 401 as it is
                return null;
            }

        }

        // Logged out meanwhile: no retry with an empty token
        if (!StringUtils.isValidString(SharedPrefs.getInstance().getAuthToken())) {
            return null;
        }

        // header() replaces the Authorization header rather than adding a second one.
        return response.request().newBuilder()
                .header("Authorization", "Token" + " " + SharedPrefs.getInstance().getAuthToken())
                .build();

    }
}

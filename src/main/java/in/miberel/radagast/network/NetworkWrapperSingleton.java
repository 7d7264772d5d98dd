package in.miberel.radagast.network;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import in.miberel.radagast.BuildConfig;
import in.miberel.radagast.R;
import in.miberel.radagast.RadagastApp;
import in.miberel.radagast.event_doms.LogoutEvent;
import in.miberel.radagast.login.LoginActivity;
import in.miberel.radagast.main.MainActivity;
import in.miberel.radagast.mvp.BaseView;
import in.miberel.radagast.shared_prefs.SharedPrefs;
import in.miberel.radagast.utils.NetworkUtils;
import in.miberel.radagast.utils.UtilityMethods;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton wrapper class for Network requests. All network requests made through Retrofit
 */
public class NetworkWrapperSingleton {

    private static NetworkWrapperSingleton instance;
    private Retrofit retrofit;
    private Dispatcher dispatcher;

    private NetworkWrapperSingleton() {
    }

    /**
     *
     * @return singleton default instance
     */
    public static NetworkWrapperSingleton getInstance() {
        // Created lazily on the first call and the same object is returned afterwards. There is no
        // locking around the null check.
        if (instance == null)
            instance = new NetworkWrapperSingleton();

        return instance;
    }

    /**
     * Add various auth/header related interceptors to the provided OkHttp client builder
     *
     * @param httpClient builder object through which interceptors are to be added
     */
    public static void addInterceptors(OkHttpClient.Builder httpClient) {

        // OkHttp runs application interceptors in the order they are added. Host selection, which
        // exists only in staging builds, therefore runs before the auth headers are attached.
        if (BuildConfig.BUILD_TYPE.contentEquals("staging")) {
            httpClient.addInterceptor(new HostSelectionInterceptor(RadagastApp.getInstance()));
        }

        // Every request sent through this client, including the token renewal call made by
        // TokenAuthenticator, gets the device-id and Authorization headers.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(getRequestWithAuth(chain));
            }
        });

        // Logging is added last so it records the request with the auth headers already attached.
        // BODY level logs full request and response bodies, so it is limited to staging builds.
        if (BuildConfig.BUILD_TYPE.contentEquals("staging")) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(interceptor);
        }
    }

    /**
     * Get the default request with auth token headers
     */
    private static Request getRequestWithAuth(Interceptor.Chain chain) {
        Request original = chain.request();

        // The header value has the form "Token <authToken>", so a saved token abc123 gives "Token
        // abc123". TokenAuthenticator recovers the token by splitting on "Token ".
        return original.newBuilder()
                .addHeader("device-id", SharedPrefs.getInstance().getDeviceId())
                .addHeader("Authorization", "Token" + " " + SharedPrefs.getInstance().getAuthToken())
                .build();
    }

    /**
     * Gets the client to make any request using the REST Apis defined in NetworkApis with all headers, interceptors etc setup.
     * The object returned is singly used to asynchronously enqueue a new network request
     */
    public NetworkApis getClient() {
        // Each call builds a new NetworkApis proxy, but all proxies share the one Retrofit
        // instance and OkHttp client.
        retrofit = getRetrofit();
        return retrofit.create(NetworkApis.class);
    }

    /**
     * If {@link Retrofit} has not been initialized via call to initRetrofit()
     * method, then initialize and return, else just return
     *
     * @return an initialized instance of {@link Retrofit}
     * @see #initRetrofit()
     */
    public Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = initRetrofit();
        }
        return retrofit;
    }

    /**
     * Method to initialize the {@link #retrofit} object
     * with the Gson converter factory, dispatcher, client and
     * the base URL. Any interceptors that need to be added to the OkHttp Client
     * are added in the static addInterceptors method
     *
     * @return an object of {@link Retrofit}
     */
    private Retrofit initRetrofit() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The dispatcher is kept as a field so cancelAllRequests can reach every call made on this
        // client.
        dispatcher = new Dispatcher();
        httpClient.dispatcher(dispatcher);

        // OkHttp calls the authenticator when a response comes back as 401.
        httpClient.authenticator(TokenAuthenticator.getInstance());

        addInterceptors(httpClient);

        // Retrofit requires the base URL to end with "/", or building fails.
        retrofit = new Retrofit.Builder()
                .baseUrl(RadagastApp.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit;
    }

    /**
     * Cancel all assigned/queued/running API calls
     */
    public void cancelAllRequests() {
        // The dispatcher is null until getRetrofit or getClient has run once, so calling this
        // earlier throws NullPointerException.
        dispatcher.cancelAll();
    }

    /**
     * Wrapper method to enqueue any {@link Call}
     * @param call the actual REST call
     * @param baseView view component for which request is made
     * @param isShowProgressDialog whether to show the default {@link ProgressDialog} or not.
     *                             This is usually turned off while making a request in background to indicate to the user
     */
    public <T extends NetworkApis.ResponseBean> void enqueue(final Call<T> call, @Nullable final BaseView baseView, final boolean isShowProgressDialog,
                                                             final NetworkCallback networkCallback) {
        // The progress dialog is hidden under this same condition in both onResponse and
        // onFailure, so every show is paired with a hide.
        if (isShowProgressDialog && baseView != null) {
            baseView.toggleProgressDialog(true);
        }

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final retrofit2.Response<T> response) {

                if (isShowProgressDialog && baseView != null) {
                    baseView.toggleProgressDialog(false);
                }
                retrofit2.Response newResponse = response;
                // A 412 response always leads to a logout. The finally block runs even when the
                // error body is not JSON. Reading errorBody here consumes it, so it is re-wrapped
                // from the same string for the callback.
                if(response.code() == 412){
                    try {
                        String errorBody = response.errorBody().string();
                        newResponse = retrofit2.Response.error(response.code(), ResponseBody.create(response.errorBody().contentType(), errorBody));
                        JSONObject error = new JSONObject(errorBody);
                        String message = error.getString("message");
                        Toast.makeText(RadagastApp.getInstance(), message, Toast.LENGTH_LONG).show();
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    } finally {
                        RadagastApp ctx = RadagastApp.getInstance();
                        Intent mIntent = null;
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
                    }
                    networkCallback.onResponse(call, newResponse);
                } else {
                    // For other non-2xx codes, the error body can be read only once. It is
                    // re-wrapped from the same string so the callback can read it again. An empty
                    // body makes Gson return null, so getMessage throws, and the catch falls back
                    // to the HTTP reason phrase.
                    if (!response.isSuccessful()) {
                        String errorMsg;
                        if (response.errorBody() != null) {
                            try {
                                String errorBody = response.errorBody().string();
                                NetworkApis.ResponseBean errorData = new Gson().fromJson(errorBody, NetworkApis.ResponseBean.class);
                                errorMsg = errorData.getMessage();
                                newResponse = retrofit2.Response.error(response.code(),
                                        response.raw().newBuilder().body(ResponseBody.create(response.raw().body().contentType(), errorBody))
                                                .build()
                                                .body()
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMsg = response.message();
                                Crashlytics.log("Network Failure Exception");
                                Crashlytics.logException(e);
                            }
                        } else {
                            errorMsg = response.message();
                        }

                        if (baseView != null) {
                            // Shown as, for example, "Error: 404: Not Found".
                            baseView.showSnackbar("Error: " + response.code() + ": " + errorMsg, Snackbar.LENGTH_LONG, R.color.white);
                        }
                    }
                    networkCallback.onResponse(call, newResponse);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();

                if (isShowProgressDialog && baseView != null) {
                    baseView.toggleProgressDialog(false);
                }

                // Calls cancelled through cancelAllRequests show no snackbar, but the callback
                // still gets onFailure.
                if (!call.isCanceled()) {
                    if (baseView != null) {

                        // SocketTimeoutException is a subclass of IOException, so it has to be
                        // checked first or the timeout message would never appear.
                        if (t instanceof SocketTimeoutException) {
                            baseView.showSnackbar("Request Timed Out. Please Try Again", Snackbar.LENGTH_LONG, R.color.white);
                        } else if (t instanceof IOException) {
                            NetworkUtils.handleLimitedConnection(false);
                            baseView.showSnackbar("No Internet Connection", Snackbar.LENGTH_LONG, R.color.white);
                        } else {
                            baseView.showSnackbar(t.getMessage(), Snackbar.LENGTH_LONG, R.color.white);
                        }
                    }
                }

                networkCallback.onFailure(call, t);
            }
        });
    }

    /**
     * Generic Network request callback interface
     */
    public interface NetworkCallback<T> {
        void onResponse(Call<T> call, retrofit2.Response<T> response);
        void onFailure(Call<T> call, Throwable t);
    }
}

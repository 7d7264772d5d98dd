/*
 * Rewrites the host of each outgoing OkHttp request from app-configurable preferences. URLs whose
 * text contains "hobbit" or the api domain get the stored hobbit URL, URLs containing "frodo" get
 * the stored frodo URL, and all others pass through unchanged. A stored value may carry a port,
 * and a loopback host also switches the scheme to http.
 */
package in.miberel.radagast.network;

import android.content.Context;

import in.miberel.radagast.shared_prefs.AppConfigurableSharedPrefs;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostSelectionInterceptor implements Interceptor {

    private Context context;

    public HostSelectionInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String host = null;
        // Matching is a substring test on the whole URL, path included, and the first branch wins
        // when both names appear.
        if (request.url().toString().contains("hobbit") || request.url().toString().contains("api.delivery.example")) {
            host = AppConfigurableSharedPrefs.getInstance().getHobbitUrl(context);
        } else if (request.url().toString().contains("frodo")){
            host = AppConfigurableSharedPrefs.getInstance().getFrodoUrl(context);
        }
        if (host != null) {
            // configured host may carry a port as "host:port"
            int port = -1;
            // Example: "localhost:8000" gives host "localhost" and port 8000, and the loopback
            // check below then sets http; a non-numeric port makes parseInt throw.
            String[] split = host.split(":");
            if (split.length > 1) {
                host = split[0];
                port = Integer.parseInt(split[1]);
            }

            HttpUrl newUrl = request.url();
            HttpUrl.Builder newUrlBuilder = newUrl.newBuilder();
            newUrlBuilder.host(host);
            // traffic to the device's own loopback never leaves it, so a server there may be plain HTTP
            if (host.equals("127.0.0.1") || host.equals("localhost")) {
                newUrlBuilder.scheme("http");
            }
            if (port >= 0) {
                newUrlBuilder.port(port);
            }
            newUrl = newUrlBuilder.build();
            request = request.newBuilder().url(newUrl).build();
        }
        return chain.proceed(request);
    }
}

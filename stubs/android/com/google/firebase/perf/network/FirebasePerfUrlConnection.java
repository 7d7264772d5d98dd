// Stand-in for Firebase Performance's com.google.firebase.perf.network.FirebasePerfUrlConnection:
// no network trace is kept; the connection is logged and handed back as it is.
package com.google.firebase.perf.network;

import android.util.Log;

public class FirebasePerfUrlConnection {

    private static final String TAG = "FirebasePerf";

    public static Object instrument(Object connection) {
        Log.d(TAG, "Connection " + connection);
        return connection;
    }
}

// Stand-in for Firebase Performance's com.google.firebase.perf.metrics.AppStartTrace: the
// activity start points it would measure are written to the log, with the time since boot.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class AppStartTrace {

    private static final String TAG = "AppStartTrace";

    public static void setLauncherActivityOnCreateTime(String activity) {
        logStage(activity, "onCreate");
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        logStage(activity, "onStart");
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        logStage(activity, "onResume");
    }

    private static void logStage(String activity, String stage) {
        Log.d(TAG, activity + " " + stage + " at " + SystemClock.elapsedRealtime() + " ms");
    }
}

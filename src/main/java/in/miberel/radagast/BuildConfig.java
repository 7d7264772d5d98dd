package in.miberel.radagast;

/**
 * Build constants. The Android build tools generate this class; the Maven build keeps it here.
 * BUILD_TYPE "staging" adds HostSelectionInterceptor, so the hosts saved in
 * AppConfigurableSharedPrefs replace the ones written in the request URLs, and logs request
 * bodies.
 */
public final class BuildConfig {

    public static final String BUILD_TYPE = "staging";

    private BuildConfig() {
    }
}

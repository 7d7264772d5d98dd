package in.miberel.radagast.utils;

import android.content.pm.PackageManager;

import in.miberel.radagast.RadagastApp;

public class AppInfoUtils {

    public static String getPackageName() {
        return RadagastApp.getInstance().getPackageName();
    }

    /**
     * The manifest's versionName, e.g. "1.0".
     */
    public static String getAppVersionName() {
        try {
            return RadagastApp.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the app's own package were not installed
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Answers storage questions: whether the app's own external folder is mounted, and how many bytes
 * the shared external root and the internal files folder can still take.
 */
package in.miberel.radagast.utils;

import android.content.Context;
import android.os.Environment;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;

public class FileUtils {

    /**
     * Whether the app's folder on external storage can be read and written.
     */
    public static boolean isExternalStorageMounted(Context context) {
        File externalFilesDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when storage is unavailable, so that case counts as not
        // mounted.
        return externalFilesDir != null
                && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(externalFilesDir));
    }

    public static long getExternalAvailableSpaceInBytes() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static long getInternalAvailableSpaceInBytes(Context context) {
        return context.getFilesDir().getUsableSpace();
    }
}

/*
 * Downloads the media of a server notification on the IntentService worker thread, stores the
 * saved file path on the notification data, then either posts the notification or reports the
 * outcome to a ResultReceiver. The file name comes from the last URL segment. The file goes to the
 * app's external files "Media" folder when storage is mounted and has room, otherwise to the
 * internal one; with no room in either it shows a low-space dialog. A file that already exists
 * under that name is reused without reading the stream.
 */
package in.miberel.radagast.mediaPlayer;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.miberel.radagast.R;
import in.miberel.radagast.notifications.NotificationUtils;
import in.miberel.radagast.notifications.ServerNotificationData;
import in.miberel.radagast.rider_alert_dialog.RiderAlertDialog;
import in.miberel.radagast.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MediaDownloadService extends IntentService {

    private final String TAG = MediaDownloadService.class.getCanonicalName();
    /**
     * Result codes sent to the caller's ResultReceiver, with a "path" bundle on success and a null
     * bundle on failure.
     */
    public static final int RESULT_CODE_OK = 9010;
    public static final int RESULT_CODE_FAIL = 1704;
    private ResultReceiver resultReceiver;
    private NotificationCompat.Builder notificationBuilder;
    public MediaDownloadService() {
        super("MediaDownloadService");
    }

    public MediaDownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents without notification data are ignored.
        if(intent.hasExtra("notificationData")) {
            ServerNotificationData notificationData = (ServerNotificationData) intent.getSerializableExtra("notificationData");

            // Download media then show notification
            String mediaAbsoluteFile = downloadThenShowNotification(notificationData.getPayload().getPayloadMessage().getNotificationMediaUrl(),
                    null,
                    intent);

            // A null path means the connection failed, neither storage had room, or the copy
            // failed.
            if (mediaAbsoluteFile != null) {
                notificationData.setNotificationMediaPath(mediaAbsoluteFile);
                // With "showNotification" a failure sends nothing; without it, the intent must
                // carry a "result_receiver" extra, which is told either way.
                if (intent.hasExtra("showNotification")) {
                    NotificationUtils.makeBroadcastNotification(this, notificationData);
                } else {
                    resultReceiver = intent.getParcelableExtra("result_receiver");
                    Bundle bundle = new Bundle();
                    bundle.putString("path", mediaAbsoluteFile);
                    resultReceiver.send(RESULT_CODE_OK, bundle);
                }
            } else {
                if (!intent.hasExtra("showNotification")) {
                    resultReceiver = intent.getParcelableExtra("result_receiver");
                    resultReceiver.send(RESULT_CODE_FAIL, null);
                }
            }
        }
    }

    /**
     * The shown caller always passes a null name, so a URL ending in /media/clip.mp4 saves as
     * clip.mp4.
     */
    private String downloadThenShowNotification(String url, String notificationMediaName, Intent intent) {
        String downloadPath = null;
        try {
            URL u = new URL(url);
            URLConnection connFile = (URLConnection) FirebasePerfUrlConnection.instrument(u.openConnection());
            connFile.connect();
            InputStream inputStream = connFile.getInputStream();
            // getContentLength gives -1 when the server sends no length, so any positive free
            // space then passes the checks below.
            long lengthOfMedia = connFile.getContentLength();

            String[] notificationMediaUrlSplit = url.split("/");
            String fileNameFromUrl;
            if (notificationMediaName == null) {
                fileNameFromUrl = notificationMediaUrlSplit[notificationMediaUrlSplit.length - 1];
            } else {
                fileNameFromUrl = notificationMediaName;
            }

            if (FileUtils.isExternalStorageMounted(this)
                    && FileUtils.getExternalAvailableSpaceInBytes() > lengthOfMedia) {
                File file = new File(getExternalFilesDir(null), "Media");
                // The mkdir result is ignored; an existing folder is fine.
                file.mkdir();
                downloadPath = writeFile(inputStream, fileNameFromUrl, file, intent);
            }
            // No free space in external storage, save media in internal storage
            else if (FileUtils.getInternalAvailableSpaceInBytes(this) > lengthOfMedia) {
                File file = new File(getFilesDir(), "Media");
                file.mkdir();
                downloadPath = writeFile(inputStream, fileNameFromUrl, file, intent);
            }
            // No free space in internal and external storage, don't download media
            else {
                new RiderAlertDialog(this,
                        getString(R.string.low_space_dialog_title),
                        getString(R.string.low_space_dialog_msg)).show();
                Log.e(TAG, "Couldn't write notification media file to either internal or external storage");
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return downloadPath;
    }

    /**
     * Builds parent/fileName; when that file exists it returns the path without reading the
     * stream.
     */
    private String writeFile(InputStream in, String fileName, File parent, Intent intent) {
        String downloadPath = parent.getPath() + File.separator + fileName;
        File file = new File(downloadPath);
        if(file.exists()) {
            Log.d(TAG, "Media exists already, skipping download to show notification");
        } else {
            // The output stream is closed whether the copy ends or fails.
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte buf[] = new byte[4096];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                Log.d(TAG, "Media downloaded");
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.log(e.toString());
                // Null tells the caller the copy failed, and the partial file is deleted so the
                // next attempt does not reuse it.
                downloadPath = null;
                Log.d(TAG, "Media download FAILED, deleting corrupt media file");
                file.delete();
            }
        }
        return downloadPath;
    }
}

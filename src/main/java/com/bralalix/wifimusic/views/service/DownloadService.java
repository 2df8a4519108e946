/*
 * Downloads an update package in a service that keeps its own live instance in a static field, set
 * on create and cleared on destroy. downNewFile reads that instance and runs the download on a new
 * thread. The thread posts a progress notification and streams the response into the app's
 * external files directory. On success it hands the file to the package installer through a
 * FileProvider URI, and on failure it leaves a failure notification. In both cases the service
 * then stops itself. The service must already be created before downNewFile is called.
 */
package com.bralalix.wifimusic.views.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.bralalix.wifimusic.util.JLog;
import com.bralalix.wifimusic.views.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app update. CheckAppUpdate starts this service before it offers the update, and
 * downNewFile uses the running instance. The service stops itself when the download ends.
 */
public class DownloadService extends Service {

    private static final String CHANNEL_ID = "download";
    /**
     * This is non-null only between onCreate and onDestroy.
     */
    private static DownloadService service;

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public void onDestroy() {
        service = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Downloads url to name.apk off the main thread, then opens the installer. */
    public static void downNewFile(String url, int notificationId, String name) {
        // The instance is read once into a local before the thread starts, so the running download
        // keeps its service even after onDestroy clears the field.
        final DownloadService s = service;
        new Thread(() -> s.download(url, notificationId, name)).start();
    }

    private void download(String url, int notificationId, String name) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating the channel again with the same
        // ID on a later download does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(name)
                .setOngoing(true)
                .setProgress(100, 0, false);
        manager.notify(notificationId, builder.build());
        // For example, the name "WifiMusic" gives WifiMusic.apk. FileOutputStream truncates any
        // earlier file of that name.
        File file = new File(getExternalFilesDir(null), name + ".apk");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // This is -1 when the server sends no length. In that case the percentage stays 0 and
            // the bar stays empty until the download ends.
            int length = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int shown = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done is a long, so done * 100 cannot overflow past 21,474,836 bytes as an
                    // int would. Example: with length 1000 and done 500, the result is 50.
                    int percent = length > 0 ? (int) (done * 100 / length) : 0;
                    // Redrawn only when the percentage changes.
                    if (percent != shown) {
                        // shown starts at 0, so the first redraw after the initial post happens at
                        // 1%.
                        shown = percent;
                        builder.setProgress(100, percent, false);
                        manager.notify(notificationId, builder.build());
                    }
                }
            } finally {
                // The try-with-resources has already closed both streams when this runs, so the
                // connection is released last on both the success and the failure path.
                conn.disconnect();
            }
            // The progress notification is removed only on success. The failure path keeps it and
            // rewrites it instead.
            manager.cancel(notificationId);
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws IllegalArgumentException, which this catch does not handle.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is required to start an activity from a service context. The read grant
            // lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (IOException e) {
            JLog.e(e.getMessage());
            // A max of 0 removes the bar, and clearing ongoing lets the user dismiss the failure
            // notice.
            builder.setOngoing(false).setProgress(0, 0, false)
                    .setContentText(getText(R.string.download_failed));
            manager.notify(notificationId, builder.build());
        }
        // This runs after success and after an IOException alike, and it leads to onDestroy
        // clearing the static instance.
        stopSelf();
    }
}

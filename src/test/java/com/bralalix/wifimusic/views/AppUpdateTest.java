/*
 * Drives the app-update flow through SettingActivity and MusicPlayActivity against a local HTTP
 * server that answers the update check. Robolectric does not run started services itself, so each
 * test takes the recorded DownloadService intent and builds the service before the dialog's
 * download button is pressed. That makes the static instance exist when downNewFile is called. The
 * tests then watch notification 351 and the installer intent, and compare the saved package with
 * the bytes that were served.
 */
package com.bralalix.wifimusic.views;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bralalix.wifimusic.util.Final;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.views.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import standin.HostSetup;
import standin.Outside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Outside outside;

    /** Isolates this test from tasks other tests left running (the wizard's scan polls for ever) and from
     * FileProvider's roots, kept across tests though each test has its own files dir. */
    @Before
    public void isolate() throws Exception {
        // A cached pool adds threads as needed, so an AsyncTask that never finishes cannot hold up
        // this test's tasks.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // sCache is private and static in FileProvider. Clearing it makes getUriForFile rebuild
        // its roots from this test's files directory.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stop() {
        if (outside != null) outside.stop();
    }

    private void serve(int code, String url) throws Exception {
        HostSetup.wifi("HomeNet");
        outside = new Outside().start();
        // The answer is JSON holding a version code and a URL. The tests treat 1 as the installed
        // code and 2 as a newer one.
        outside.put(Final.CHECK_UPDATE, "{\"code\":" + code + ",\"url\":\"" + url + "\"}");
    }

    /** Settings' "Check for update" row, up to the dialog (null when none) and the service it starts. */
    private AlertDialog check() throws Exception {
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_layout1).performClick();
        // Polls up to 100 times 50 ms. ProgressDialog extends AlertDialog, so it is excluded to
        // skip the checking spinner. A toast means no dialog will come.
        for (int i = 0; i < 100; i++) {
            HostSetup.pump(50);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) return (AlertDialog) d;
            if (ShadowToast.getTextOfLatestToast() != null) return null;
        }
        // fail always throws, so the return that follows only satisfies the compiler.
        fail("no answer");
        return null;
    }

    /** The system creates the service that the screen started. */
    private void runService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Creating the service runs onCreate, which sets DownloadService's static instance before
        // any download is requested.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    /** Waits for the installer intent; the APK is the served bytes. */
    private void assertInstalled(byte[] apk) throws Exception {
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            HostSetup.pump(50);
            // Each pump takes the next recorded activity start, for up to 100 times 50 ms.
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The file name shows that the download was saved under the name "WifiMusic".
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalFilesDir(null), "WifiMusic.apk").toPath()));
    }

    @Test
    public void withoutNetworkTheCheckSaysSo() throws Exception {
        // With no active network, the check shows the no-network toast and opens no dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(check());
        assertEquals(app.getString(R.string.app_isnetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSameCodeIsAlreadyLatest() throws Exception {
        serve(1, "http://dl.vendor.example/a.apk");
        assertNull(check());
        assertEquals(app.getString(R.string.app_checkapp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerCodeRefusedStopsTheService() throws Exception {
        serve(2, "http://dl.vendor.example/a.apk");
        // In this dialog, the positive button refuses the update and the negative button accepts
        // it.
        check().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HostSetup.pump(50);
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewerCodeAcceptedDownloadsWithProgressAndInstalls() throws Exception {
        serve(2, "http://apk.vendor.example/WifiMusic_2.apk");
        byte[] apk = new byte[1000];
        Arrays.fill(apk, (byte) 7);
        CountDownLatch half = new CountDownLatch(1);
        // The handler declares 1000 bytes, writes 500 and then blocks on the latch. The download
        // therefore pauses at exactly 500 * 100 / 1000 = 50%.
        outside.hosts.put("apk.vendor.example", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(apk, 0, 500);
                o.flush();
                half.await();
                o.write(apk, 500, 500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        AlertDialog ask = check();
        // The service is created before the accept click, so downNewFile finds a running instance.
        runService();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            Notification n = shadowOf(nm).getNotification(351);
            if (n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) == 50) break;
            HostSetup.pump(50);
        }
        assertEquals(50, shadowOf(nm).getNotification(351).extras.getInt(Notification.EXTRA_PROGRESS));
        // Releasing the latch sends the second half, and then the download finishes.
        half.countDown();
        assertInstalled(apk);
        // A successful download cancels its progress notification.
        assertNull(shadowOf(nm).getNotification(351));
    }

    @Test
    public void thePlayersPromptDownloadsTheSavedUrl() throws Exception {
        String url = "http://dl.vendor.example/assets/download/App/M/Android/WifiMusic_2.apk";
        serve(2, url);
        // The download URL itself serves "new app", and those bytes must match the saved file.
        outside.put(url, "new app");
        // These two preferences make MusicPlayActivity show its update prompt during setup.
        SPUtils.putBoolean("have_update", true);
        SPUtils.putString("APP_DOWNLOAD_URL", url); // as the start-up check saves it
        Robolectric.buildActivity(MusicPlayActivity.class).setup();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        runService();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertInstalled("new app".getBytes());
    }
}

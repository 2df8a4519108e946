/*
 * Tests the device pages, the rescan chooser, the room, pair and update page, and the phone-state
 * receiver's reaction to Wi-Fi changes. The Speaker objects answer on loopback addresses.
 * Activities that a page starts are built by hand from the recorded intents. holdSearchEnd keeps a
 * search thread from exiting while looper time passes, which proves that nothing opens before the
 * search ends. until alternates real sleep with looper time so that background threads and posted
 * work can both move forward.
 */
package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.adapter.DualSetupAdapter;
import com.bralalix.wifimusic.dialog.DualSetupPairDialog;
import com.bralalix.wifimusic.dual.DISCO;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.HostSetup;
import standin.Outside;
import standin.Speaker;

import static com.bralalix.wifimusic.views.SetupPagesTest.click;
import static com.bralalix.wifimusic.views.SetupPagesTest.started;
import static com.bralalix.wifimusic.views.SetupPagesTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device pages, the rescan chooser and the Wi-Fi part of the phone-state receiver. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    private Speaker speaker;

    @After
    public void stop() throws InterruptedException {
        if (speaker != null) speaker.stop();
        // Waiting for discovery to finish keeps a search thread from one test from running into
        // the next.
        HostSetup.awaitDiscovery();
    }

    private void speaker() throws Exception {
        HostSetup.wifi("HomeNet");
        speaker = new Speaker("127.0.11.2", "Kitchen", "00E04C0011A2", "GGMM_M4", "v1.1.3.1300").start();
    }

    /**
     * Starts a search and holds its thread at its very end (by its thread group's lock, which it
     * takes to exit) while the page polls it: nothing may report the search done before it ends.
     */
    private void holdSearchEnd(Runnable search) throws InterruptedException {
        Thread disco = null;
        // search.run is called inside the lock, so the search thread cannot exit until this block
        // releases the group lock.
        synchronized (Thread.currentThread().getThreadGroup()) {
            search.run();
            // Idling the looper runs the page's posted work, which starts the search.
            shadowOf(Looper.getMainLooper()).idle();
            // Waits up to 500 times 20 ms for a DISCO thread to show BLOCKED, that is, parked at
            // its exit.
            for (int i = 0; i < 500 && (disco == null || disco.getState() != Thread.State.BLOCKED); i++) {
                Thread.sleep(20);
                // The search thread is found by its type among all live threads, and the last
                // match wins.
                for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof DISCO) disco = t;
            }
            // While the thread is held, 200 ms of looper time must pass without any activity being
            // started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertNull(started());
        }
    }

    /** Lets real and looper time pass until done. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds, each a 50 ms real sleep plus 50 ms of looper time, about 10
        // seconds in total.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A rescan opens the wizard once, after the search. */
    private void rescanOpensTheWizardOnceDone(Runnable rescan) throws InterruptedException {
        holdSearchEnd(rescan);
        Intent[] next = {null};
        // The one-element array lets the lambda keep the intent that it read.
        until(() -> (next[0] = started()) != null);
        assertEquals(Dev0Activity.class.getName(), next[0].getComponent().getClassName());
        // A further 200 ms must start nothing, so the wizard opens only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(started());
    }

    @Test
    public void devicePageShowsTheSavedSpeakerOffersAppsAndRescans() throws Exception {
        speaker();
        // These preferences are read by the device page when it is created, and they set its
        // labels.
        SPUtils.putInt("SAVE_DVICE_TYPE", 4);
        SPUtils.putInt("SAVE_NETWORK_TYPE", 1);
        SPUtils.putString("Save_NETWORK_NAME", "HomeNet");
        SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME", "Kitchen");
        ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class).setup();
        Activity a = c.get();
        assertEquals(a.getString(R.string.device_textwifi) + "HomeNet", text(a, R.id.device_textPwd));
        assertEquals(a.getString(R.string.device_textName) + "Kitchen", text(a, R.id.device_textName));
        click(a, R.id.allshare);
        // The started intent is a chooser that wraps the share intent in EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("WifiMusic.apk"));
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        click(a, R.id.l_bubbleupnp);
        // When the player app is not installed, the row opens its download link.
        assertEquals("http://url.vendor.example/app/android/BubbleUPnP_1.8.6.apk", started().getDataString());
        ComponentName app = new ComponentName("com.bubblesoft.android.bubbleupnp", "com.bubblesoft.android.bubbleupnp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, launcher);
        // The page checks again for the installed app when resumed. With the launcher activity
        // registered, the row launches the app; after the app is removed, the row goes back to the
        // link.
        c.pause().resume();
        click(a, R.id.l_bubbleupnp);
        assertEquals(app, started().getComponent());
        shadowOf(a.getPackageManager()).removeActivity(app);
        c.pause().resume();
        click(a, R.id.l_bubbleupnp);
        assertEquals("http://url.vendor.example/app/android/BubbleUPnP_1.8.6.apk", started().getDataString());
        click(a, R.id.dual_update);
        assertEquals(DualSetupActivity.class.getName(), started().getComponent().getClassName());
        // Mode 3 selects the update view. Mode 1 is room and mode 2 is pair, as dualSetup uses
        // them.
        assertEquals(3, DualSetupAdapter.dualAdapter);

        click(a, R.id.rescan);
        // The negative button of the rescan dialog starts the new search.
        rescanOpensTheWizardOnceDone(() -> ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
    }

    @Test
    public void m4PageOpensTheChooserWhichRescansForANewDevice() throws Exception {
        speaker();
        SPUtils.putInt("SAVE_DVICE_TYPE", 3);
        SPUtils.putInt("SAVE_NETWORK_TYPE", 33);
        Activity m4 = Robolectric.buildActivity(DeviceM4Activity.class).setup().get();
        assertEquals(m4.getString(R.string.device_textName_bluetooth_m3), text(m4, R.id.device_textName));
        click(m4, R.id.dual_room);
        assertEquals(1, DualSetupAdapter.dualAdapter);
        assertEquals(DualSetupActivity.class.getName(), started().getComponent().getClassName());
        click(m4, R.id.rescan);
        // Robolectric only records the chooser's intent, so the chooser is built from that intent.
        Activity chooser = Robolectric.buildActivity(Devdialog.class, started()).setup().get();
        rescanOpensTheWizardOnceDone(() -> click(chooser, R.id.dialog_new));
        // The chooser records the choice "new" in a static field.
        assertEquals("new", Devdialog.dialog_choose);
    }

    /** Opens the room / pair / update page as the device pages do, and waits for its search; the speaker's row. */
    private int dualSetup(int mode) throws InterruptedException {
        DualSetupAdapter.dualAdapter = mode;
        // The lambda assigns the dual field, which is declared below this method.
        holdSearchEnd(() -> dual = Robolectric.buildActivity(DualSetupActivity.class).setup());
        list = dual.get().findViewById(R.id.dualsetup_listView);
        // The list gets its adapter only after the search, so the test waits for it.
        until(() -> list.getAdapter() != null);
        // The row is found by hwid, because the list order comes from the search.
        for (int i = 0; i < DataController.deviceCount(); i++)
            if (speaker.hwid.equals(DataController.getDevice(i).hwid)) return i;
        throw new AssertionError("speaker not listed");
    }

    private ActivityController<DualSetupActivity> dual;
    private ListView list;

    private void untilDialogCloses() throws InterruptedException {
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void roomAndPairAreSentToTheSpeaker() throws Exception {
        speaker();
        int row = dualSetup(1);
        assertEquals(View.VISIBLE, dual.get().findViewById(R.id.dualsetup_tips).getVisibility());
        // The click is sent with no row view, and then the test waits for the progress dialog to
        // close.
        list.performItemClick(null, row, row);
        untilDialogCloses();
        // After the room setting, the speaker holds a group and the stored device reads
        // "receiver".
        assertNotNull(speaker.group);
        assertEquals("receiver", DataController.getDevice(row).group);

        row = dualSetup(2);
        list.performItemClick(null, row, row);
        // The pair dialog is built from its recorded intent. Its L button records the choice and
        // finishes the dialog.
        Activity pair = Robolectric.buildActivity(DualSetupPairDialog.class, started()).setup().get();
        click(pair, R.id.dualsetup_pair_dialog_l);
        assertTrue(pair.isFinishing());
        // Pausing and resuming the page mirrors its return from the dialog, after which the pair
        // value reaches the speaker.
        dual.pause().resume();
        untilDialogCloses();
        assertEquals("L", speaker.pair);
        assertEquals("L", DataController.getDevice(row).pair);
    }

    @Test
    public void updateChecksTheManifestAndUpgradesTheSpeaker() throws Exception {
        speaker();
        Outside outside = new Outside().start();
        // The manifest gives fw_version 1.1.4.1400 without the v. The firmware URL serves the
        // version text as its body.
        outside.put("http://vendor.example/assets/download/firmware/m/m4/M4.txt", "fw_version=1.1.4.1400\nurl=http://dl.firmware.example/m4.bin\n");
        outside.put("http://dl.firmware.example/m4.bin", "v1.1.4.1400");
        // A second speaker is already on the latest version, so the list shows one up-to-date row
        // beside the outdated one.
        Speaker current = new Speaker("127.0.11.3", "Hall", "00E04C0011A3", "GGMM_M4", "v1.1.4.1400").start();
        try {
            int row = dualSetup(3);
            // The check button reads the manifest, and the test waits for its progress dialog to
            // close.
            click(dual.get(), R.id.dualsetup_check);
            untilDialogCloses();
            View v = list.getAdapter().getView(row, null, list);
            // An outdated row shows the current version, an arrow and the latest version.
            assertEquals("v1.1.3.1300 --> v1.1.4.1400", ((TextView) v.findViewById(R.id.dualsetup_update_update)).getText().toString());
            // The red row reused for the speaker that is up to date.
            TextView version = list.getAdapter().getView(1 - row, v, list).findViewById(R.id.dualsetup_update_update);
            assertEquals("v1.1.4.1400", version.getText().toString());
            // The reused row must lose its red colour, not just change its text.
            assertNotEquals(Color.RED, version.getCurrentTextColor());
            // The outdated row is drawn again into the same view before it is clicked.
            v = list.getAdapter().getView(row, v, list);
            list.performItemClick(v, row, row);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The test waits until the speaker reports the version text that was served as the
            // firmware.
            until(() -> "v1.1.4.1400".equals(speaker.fwver));
            assertEquals("v1.1.4.1400", speaker.fwver);
        } finally {
            current.stop();
            outside.stop();
        }
    }

    @Test
    public void wifiChangeRestartsDlnaDiscovery() throws Exception {
        HostSetup.wifi("HomeNet");
        // The listener records each DLNA action as name=result in a thread-safe list, since the
        // results arrive from other threads.
        UMusicDlnaService dlna = UMusicDlnaService.getInstance(RuntimeEnvironment.getApplication());
        List<String> actions = new CopyOnWriteArrayList<>();
        dlna.addActionResponseListener((name, ok) -> actions.add(name + "=" + ok));
        dlna.startService();
        // The start-up actions are awaited and cleared first, so only those caused by the
        // broadcast are counted.
        for (int i = 0; i < 100 && actions.isEmpty(); i++) HostSetup.pump(100);
        actions.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && actions.size() < 3; i++) HostSetup.pump(100);
        // A connectivity change stops the control point and the media server, then starts the
        // service again, in that order.
        assertEquals("[stopcontrolpoint=true, stopmediaserver=true, startService=true]", actions.toString());
        // The service is a singleton, so it is stopped here to keep it from running into other
        // tests.
        dlna.stopService();
    }
}

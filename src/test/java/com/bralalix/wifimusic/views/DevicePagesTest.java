package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.android.unc.UMusicDlnaService;
import com.bralalix.wifimusic.adapter.DualSetupAdapter;
import com.bralalix.wifimusic.dual.DISCO;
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

import standin.HostSetup;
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
        HostSetup.awaitDiscovery();
    }

    private void speaker() throws Exception {
        HostSetup.wifi("HomeNet");
        speaker = new Speaker("127.0.11.2", "Kitchen", "00E04C0011A2", "GGMM_M4", "v1.1.3.1300").start();
    }

    /**
     * Runs a rescan with the search thread held at its very end (by its thread group's lock, which
     * it takes to exit): the page waits for it to end, then opens the wizard once.
     */
    private void rescanOpensTheWizardOnceDone(Runnable rescan) throws InterruptedException {
        Thread disco = null;
        synchronized (Thread.currentThread().getThreadGroup()) {
            rescan.run();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 500 && (disco == null || disco.getState() != Thread.State.BLOCKED); i++) {
                Thread.sleep(20);
                for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof DISCO) disco = t;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertNull(started());
        }
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++, next = started()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(Dev0Activity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(started());
    }

    @Test
    public void devicePageShowsTheSavedSpeakerOffersAppsAndRescans() throws Exception {
        speaker();
        SPUtils.putInt("SAVE_DVICE_TYPE", 4);
        SPUtils.putInt("SAVE_NETWORK_TYPE", 1);
        SPUtils.putString("Save_NETWORK_NAME", "HomeNet");
        SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME", "Kitchen");
        ActivityController<DeviceActivity> c = Robolectric.buildActivity(DeviceActivity.class).setup();
        Activity a = c.get();
        assertEquals(a.getString(R.string.device_textwifi) + "HomeNet", text(a, R.id.device_textPwd));
        assertEquals(a.getString(R.string.device_textName) + "Kitchen", text(a, R.id.device_textName));
        click(a, R.id.allshare);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("WifiMusic.apk"));
        click(a, R.id.l_bubbleupnp);
        assertEquals("http://url.vendor.example/app/android/BubbleUPnP_1.8.6.apk", started().getDataString());
        ComponentName app = new ComponentName("com.bubblesoft.android.bubbleupnp", "com.bubblesoft.android.bubbleupnp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, launcher);
        c.pause().resume();
        click(a, R.id.l_bubbleupnp);
        assertEquals(app, started().getComponent());
        click(a, R.id.dual_update);
        assertEquals(DualSetupActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(3, DualSetupAdapter.dualAdapter);

        click(a, R.id.rescan);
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
        Activity chooser = Robolectric.buildActivity(Devdialog.class, started()).setup().get();
        rescanOpensTheWizardOnceDone(() -> click(chooser, R.id.dialog_new));
        assertEquals("new", Devdialog.dialog_choose);
    }

    @Test
    public void wifiChangeRestartsDlnaDiscovery() throws Exception {
        HostSetup.wifi("HomeNet");
        UMusicDlnaService dlna = UMusicDlnaService.getInstance(RuntimeEnvironment.getApplication());
        List<String> actions = new CopyOnWriteArrayList<>();
        dlna.addActionResponseListener((name, ok) -> actions.add(name + "=" + ok));
        dlna.startService();
        HostSetup.pump(500);
        actions.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 100 && actions.size() < 3; i++) HostSetup.pump(100);
        assertEquals("[stopcontrolpoint=true, stopmediaserver=true, startService=true]", actions.toString());
        dlna.stopService();
    }
}

/*
 * Tests the setup wizard pages one by one: wizard() sets the joined SSID and builds the flipper
 * host Dev0 and the hotspot page Dev2, then each test builds a page directly with the int extra it
 * reads and clicks through it. A page that moves on inside the wizard is checked with page(),
 * through Dev0's static activity manager and view flipper. Steps that leave the wizard are checked
 * through the application's queue of started intents, and values saved through SPUtils are read
 * back to check what a finished step stored.
 */
package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bralalix.wifimusic.dialog.MusicBluetoothDialog;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.util.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.HostSetup;
import standin.LegacySpeaker;
import standin.Outside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wizard pages nothing in the app starts, each started by the host with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class SetupPagesTest {
    /**
     * Created only by the test that needs a host outside the speakers; stop() shuts it down only
     * when set.
     */
    private Outside outside;

    @After
    public void stop() throws InterruptedException {
        if (outside != null) outside.stop();
        HostSetup.awaitDiscovery();
    }

    /** The phone joins the speaker's hotspot and the wizard starts: Dev2 reads the model from the SSID. */
    static ActivityController<Dev0Activity> wizard(String ssid) throws InterruptedException {
        HostSetup.wifi(ssid);
        ActivityController<Dev0Activity> dev0 = Robolectric.buildActivity(Dev0Activity.class).setup();
        // Dev0's setup started Dev2, and the intent it recorded is reused so Dev2 gets the same
        // extras.
        Robolectric.buildActivity(Dev2Activity.class, started()).setup();
        // Gives Dev2 300 to react to the SSID, then reads and drops whatever it started, so a
        // test's own started() calls see only intents its clicks caused.
        HostSetup.pump(300);
        started();
        return dev0;
    }

    /**
     * Each call removes one intent from the queue; it returns null once the queue is empty.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The page now shown in Dev0's flipper. */
    static Activity page(Class<?> c) {
        // A page counts as shown only when the wizard's current activity is of that class and its
        // window's decor view is the flipper's current view.
        Activity a = Dev0Activity.D_activityManager.getCurrentActivity();
        assertEquals(c, a.getClass());
        assertSame(a.getWindow().getDecorView(), Dev0Activity.D_viewFlipper.getCurrentView());
        return a;
    }

    /**
     * Builds a page as if launched with one int extra, for pages no earlier step in the test
     * started.
     */
    static Activity start(Class<? extends Activity> c, String extra, int value) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(extra, value)).setup().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void bluetoothConnected() {
        // Broadcasts a connection-state change for a named device, then drains the main looper so
        // receivers have run before the caller checks anything.
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(d).setName("Car kit");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void inputModesOpenTheirPagesAndBluetoothCompletesOnceConnected() throws Exception {
        ActivityController<Dev0Activity> dev0 = wizard("GGMM_M3_0A1B");
        // With d_type 3 the optical row is hidden, so the test goes through the other inputs.
        Activity dev21 = start(Dev21Activity.class, "d_type", 3);
        assertEquals(View.GONE, dev21.findViewById(R.id.dev21_ll_optical).getVisibility());
        click(dev21, R.id.dev21_help);
        assertEquals(dev21.getString(R.string.dev22_red_text), text(page(Dev22Activity.class), R.id.dev22_red_text));
        click(dev21, R.id.dev21_aux);
        // The aux button opens Dev212 without the optical extra.
        assertFalse(page(Dev212Activity.class).getIntent().hasExtra("optical"));
        click(dev21, R.id.dev21_wifi);
        Activity dev23 = page(Dev23Activity.class);
        assertEquals(View.VISIBLE, dev23.findViewById(R.id.dev23_continue).getVisibility());
        click(dev23, R.id.dev23_continue);
        // Dev23's continue button passes the device type on to Dev24 unchanged.
        assertEquals(3, page(Dev24Activity.class).getIntent().getIntExtra("d_type", 0));
        click(dev23, R.id.dev23_nowifi);
        assertEquals(dev21.getString(R.string.dev231_textview1), text(page(Dev231Activity.class), R.id.dev231_textview1));

        click(dev21, R.id.dev21_bluetooth);
        Activity dev211 = page(Dev211Activity.class);
        // Before any device connects, the finish button sends the user to the system Bluetooth
        // settings.
        click(dev211, R.id.dev211_finish);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
        bluetoothConnected();
        // The page's text is checked only after Dev0 is paused and resumed following the
        // connection broadcast.
        dev0.pause().resume();
        assertEquals(dev211.getString(R.string.dev912_text_complete), text(dev211, R.id.dev211_finish));
        SPUtils.putBoolean("SAVE_IS_SET_OK", true); // set up before, and MainActivity is not open
        click(dev211, R.id.dev211_finish);
        assertEquals(MusicPlayActivity.class.getName(), started().getComponent().getClassName());
        // Finishing stores the d_type 3 as the saved device type and 33 as the saved network type.
        assertEquals(3, SPUtils.getInt("SAVE_DVICE_TYPE", 0));
        assertEquals(33, SPUtils.getInt("SAVE_NETWORK_TYPE", 0));
        // The Bluetooth dialog shows the name given to the device in bluetoothConnected.
        Activity player = Robolectric.buildActivity(MusicBluetoothDialog.class).setup().get();
        assertEquals("Car kit", text(player, R.id.music_lanya1));
        assertEquals(View.VISIBLE, player.findViewById(R.id.music_bluetooth_img_lanya).getVisibility());
    }

    @Test
    public void opticalInputShowsItsOwnPage() throws Exception {
        wizard("GGMM_M4_0A1B");
        Activity dev21 = start(Dev21Activity.class, "d_type", 9);
        click(dev21, R.id.dev21_optical);
        assertEquals(dev21.getString(R.string.dev212_textview2), text(page(Dev212Activity.class), R.id.dev212_textview));
    }

    @Test
    public void lightCheckAsksForALightThenShowsTheResetTutorial() throws Exception {
        wizard("GGMM_M4_0A1B");
        click(start(Dev3Activity.class, "d_type", 4), R.id.dev3_next);
        Activity dev5 = page(Dev5Activity.class);
        // Next without a chosen light does not move on; it only toasts the title text.
        click(dev5, R.id.dev5_next);
        assertEquals(dev5.getString(R.string.dev5_text_title), ShadowToast.getTextOfLatestToast());
        // Choosing img2 leads to the reset tutorial Dev6, while img1 in the next test leads to
        // Dev7.
        click(dev5, R.id.dev5_img2);
        click(dev5, R.id.dev5_next);
        Activity dev6 = page(Dev6Activity.class);
        // Under the M4 SSID the tutorial shows its M4 title.
        assertEquals(dev6.getString(R.string.dev6_title3_m4), text(dev6, R.id.dev6_title));
        click(dev6, R.id.dev6_xx);
        assertEquals(MusicPlayActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void wifiLightChecksTheNetworkThenGoesToTheNetworkChoice() throws Exception {
        wizard("GGMM_M4_0A1B");
        click(start(Dev4Activity.class, "d_type", 4), R.id.dev4_next);
        Activity dev5 = page(Dev5Activity.class);
        click(dev5, R.id.dev5_img1);
        click(dev5, R.id.dev5_next);
        Activity dev7 = page(Dev7Activity.class);
        assertEquals(View.VISIBLE, dev7.findViewById(R.id.dev7_next).getVisibility());
        click(dev7, R.id.dev7_next);
        page(Dev9Activity.class);
        // Dev7 built with l_type 8 sends its next button to the player instead of Dev9.
        Activity done = start(Dev7Activity.class, "l_type", 8);
        click(done, R.id.dev7_next);
        assertEquals(MusicPlayActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void namePageWithoutAFoundSpeakerOffersTheDefaultName() throws Exception {
        wizard("GGMM_M4_0A1B");
        // With no found device, Dev91 fills its name field with the default name.
        DataController.mDevice = null;
        assertEquals("GGMM", text(start(Dev91Activity.class, "net_type", 2), R.id.dev91_edit));
    }

    @Test
    public void bluetoothLightCompletesOnceConnected() throws Exception {
        wizard("GGMM_M4_0A1B");
        // The saved set-up flag is false here, and finishing must still end on the player.
        SPUtils.putBoolean("SAVE_IS_SET_OK", false);
        ActivityController<Dev7Activity> c = Robolectric.buildActivity(Dev7Activity.class, new Intent().putExtra("l_type", 7)).setup();
        Activity dev7 = c.get();
        bluetoothConnected();
        c.pause().resume();
        assertEquals(dev7.getString(R.string.dev7_text_m4_bluetooth_complete), text(dev7, R.id.dev7_text));
        click(dev7, R.id.dev7_next);
        assertEquals(MusicPlayActivity.class.getName(), started().getComponent().getClassName());
        assertNull(started()); // not the Bluetooth settings on top of the player
        assertEquals(33, SPUtils.getInt("SAVE_NETWORK_TYPE", 0));
    }

    @Test
    public void speakerCheckReadsItsConfigThenGoesOn() throws Exception {
        // The legacy speaker answers at the hotspot's host address, and its device name is what
        // Dev8 must read and store.
        outside = new Outside().start();
        LegacySpeaker legacy = new LegacySpeaker();
        outside.hosts.put("192.168.78.1", legacy);
        legacy.deviceName = "Lounge";
        HostSetup.wifi("GGMM MUSIC 01");
        Robolectric.buildActivity(Dev0Activity.class).setup();
        Activity dev8 = Robolectric.buildActivity(Dev8Activity.class).setup().get();
        // Polls in 100 ms steps, at most 50 times, until Dev8's next button appears after the
        // config is read.
        for (int i = 0; i < 50 && !dev8.findViewById(R.id.dev8_next).isShown(); i++) HostSetup.pump(100);
        // The read config is saved as a Result object under RESULT_ENTITY.
        assertEquals("Lounge", ((Result) SPUtils.getObject("RESULT_ENTITY")).getDevicename());
        click(dev8, R.id.dev8_next);
        page(Dev9Activity.class);
    }

    @Test
    public void introPushesTheHotspotPage() throws Exception {
        // With an ordinary home SSID Dev2 starts nothing, so the page shown afterwards comes only
        // from the intro's next button.
        wizard("HomeNet");
        click(Robolectric.buildActivity(Dev1Activity.class).setup().get(), R.id.dev1_next);
        page(Dev2Activity.class);
    }
}

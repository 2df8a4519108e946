/*
 * Tests the Wi-Fi setup path step by step: a Speaker is started at a test address, the joined SSID
 * is set, and each wizard screen is built from the intent the previous screen started, read
 * through next(). Dialogs that stay up while the app talks to the speaker are awaited before the
 * next action. The speaker's recorded fields (scan count, joined SSID, encryption value, key) are
 * then compared with what was chosen in the screens. Before each test a fresh single-thread
 * executor replaces AsyncTask's serial one, for the reason given there.
 */
package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bralalix.wifimusic.dual.AP;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.widgets.InfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.HostSetup;
import standin.Speaker;

import java.util.concurrent.Executors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
    /**
     * Set by the helpers below; stop() stops the speaker when one was started, and the toolbar
     * test reuses dev2.
     */
    private Speaker speaker;
    private ActivityController<Dev2Activity> dev2;

    @Before
    public void freshSerialExecutor() {
        // StartTest's Dev921 polls scan_status forever, holding AsyncTask's serial executor for this JVM.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void stop() throws InterruptedException {
        if (speaker != null) speaker.stop();
        HostSetup.awaitDiscovery();
    }

    /**
     * Fails with the expected class's name when nothing was started within 300, otherwise checks
     * the class and returns the intent so the caller can build that step from it.
     */
    private static Intent next(Class<?> expected) throws InterruptedException {
        Intent n = HostSetup.nextStarted(300);
        if (n == null) throw new AssertionError("not started: " + expected.getSimpleName());
        assertEquals(expected.getName(), n.getComponent().getClassName());
        return n;
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Clicks every image button in the toolbar, which is where a Toolbar puts its navigation
     * button, so the step's own back handler runs.
     */
    private static void toolbarBack(Activity a, int id) {
        Toolbar t = a.findViewById(id);
        for (int i = 0; i < t.getChildCount(); i++)
            if (t.getChildAt(i) instanceof ImageButton) t.getChildAt(i).performClick();
    }

    /**
     * Needs a dialog to have been shown, since it reads the latest one; waits up to 200 pumps of
     * 100 and does not fail if the dialog stays open, leaving that to later assertions.
     */
    private static void awaitDialogGone() throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && d.isShowing(); i++) HostSetup.pump(100);
    }

    /** The user joins the speaker's hotspot, opens the wizard and reaches the mode choice. */
    private Dev24Activity toDev24(String ssid) throws InterruptedException {
        HostSetup.wifi(ssid);
        Robolectric.buildActivity(Dev0Activity.class).setup();
        // Dev0 started Dev2, and Dev2 starts Dev24 when the SSID names a speaker model.
        dev2 = Robolectric.buildActivity(Dev2Activity.class, next(Dev2Activity.class)).setup();
        return open(Dev24Activity.class, next(Dev24Activity.class));
    }

    private Dev25Activity toDev25() throws Exception {
        // The speaker is started before the wizard so Dev25's first scan reaches it;
        // awaitDialogGone lets that scan finish before the list is read.
        speaker = new Speaker("127.0.8.2", "Living", "00E04C0008A2", "GGMM_M4", "v1.1.3.1300").start();
        toDev24("GGMM_M4_08A2").findViewById(R.id.dev24_wifi).performClick();
        Dev25Activity dev25 = open(Dev25Activity.class, next(Dev25Activity.class));
        awaitDialogGone();
        return dev25;
    }

    @Test
    public void speakerHotspotSsidOpensModeChoiceForItsModel() throws Exception {
        HostSetup.wifi("HomeNet");
        Robolectric.buildActivity(Dev0Activity.class).setup();
        dev2 = Robolectric.buildActivity(Dev2Activity.class, next(Dev2Activity.class)).setup();
        HostSetup.pump(300);
        // An SSID naming no model makes Dev2 start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        HostSetup.wifi("GGMM_M4_08A2");
        // Stopping and starting Dev2 makes it check the SSID again; the model in the name picks
        // d_type 4 or 3, and the app status keeps the latest one.
        dev2.stop().start();
        assertEquals(4, next(Dev24Activity.class).getIntExtra("d_type", 0));
        HostSetup.wifi("GGMM_M3_08A3");
        dev2.stop().start();
        assertEquals(3, next(Dev24Activity.class).getIntExtra("d_type", 0));
        assertEquals(3, AppStatus.getInstance().getDevType());
    }

    @Test
    public void wifiModeListsTheSpeakersNetworksAndRefreshRescans() throws Exception {
        ListView list = toDev25().findViewById(R.id.dev25_lv_wifi);
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 of the three scanned networks is HomeNet; after one network is removed, refresh
        // must trigger a second scan and show two rows.
        assertEquals("HomeNet", ((AP) list.getAdapter().getItem(1)).ssid);
        speaker.aps.remove(2);
        list.getRootView().findViewById(R.id.dev25_ll_refresh).performClick();
        awaitDialogGone();
        list = list.getRootView().findViewById(R.id.dev25_lv_wifi);
        assertEquals(2, speaker.scans);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void openNetworkJoinsByItsWholeNameThenBlueSavesAndRedRestarts() throws Exception {
        Dev25Activity dev25 = toDev25();
        ((ListView) dev25.findViewById(R.id.dev25_lv_wifi)).performItemClick(null, 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("”Lee & Kim 5G”?", ((TextView) ask.findViewById(R.id.dialog2_tv2)).getText().toString());
        ask.findViewById(R.id.btn2_ok).performClick();
        open(Dev26Activity.class, next(Dev26Activity.class));
        Intent lights = next(Dev27Activity.class);
        // The speaker records this join with encryption value 0.
        assertEquals("Lee & Kim 5G|0", speaker.joinSsid + "|" + speaker.joinEncrypt);
        assertEquals("Lee & Kim 5G", SPUtils.getString("Save_NETWORK_NAME"));

        Dev27Activity dev27 = open(Dev27Activity.class, lights);
        // Blue opens the save page and red the reset page; OK on the save page stores device type
        // 4, network type 2 and the speaker's name, then opens the player.
        dev27.findViewById(R.id.dev27_blue).performClick();
        Dev271Activity dev271 = open(Dev271Activity.class, next(Dev271Activity.class));
        dev27.findViewById(R.id.dev27_red).performClick();
        Dev272Activity dev272 = open(Dev272Activity.class, next(Dev272Activity.class));
        dev271.findViewById(R.id.dev271_ok).performClick();
        next(MusicPlayActivity.class);
        assertEquals(4, SPUtils.getInt("SAVE_DVICE_TYPE"));
        assertEquals(2, SPUtils.getInt("SAVE_NETWORK_TYPE"));
        assertEquals("Living", SPUtils.getString("SAVE_AREA_WIFI_DEVICENAME"));
        dev272.findViewById(R.id.dev272_reset).performClick();
        // Reset returns to Dev2 with FLAG_ACTIVITY_CLEAR_TOP, which drops the screens above it.
        assertTrue((next(Dev2Activity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void securedNetworkAsksForPasswordAndBlankAsksAgain() throws Exception {
        Dev25Activity dev25 = toDev25();
        ListView list = dev25.findViewById(R.id.dev25_lv_wifi);
        // Row 1 is the secured network; OK with no password typed brings up the InfoDialog, whose
        // left button goes on with an empty password.
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        HostSetup.pump(100);
        Fragment info = dev25.getSupportFragmentManager().findFragmentByTag("InfoDialog");
        info.getView().findViewById(R.id.btn_left).performClick();
        assertEquals("", next(Dev26Activity.class).getStringExtra("pwd"));

        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        HostSetup.pump(100);
        info = dev25.getSupportFragmentManager().findFragmentByTag("InfoDialog");
        // The right button asks again; the typed password is passed percent-encoded byte by byte
        // (abc becomes %61%62%63), yet the speaker receives abc with encryption value 4.
        info.getView().findViewById(R.id.btn_right).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.dialog1_et1)).setText("abc");
        again.findViewById(R.id.btn_ok).performClick();
        Intent join = next(Dev26Activity.class);
        assertEquals("%61%62%63", join.getStringExtra("pwd"));
        open(Dev26Activity.class, join);
        // Dev26 sends the join off the main thread, so this polls up to 50 pumps until the speaker
        // records it.
        for (int i = 0; i < 50 && speaker.joinSsid == null; i++) HostSetup.pump(100);
        assertEquals("HomeNet|4|abc", speaker.joinSsid + "|" + speaker.joinEncrypt + "|" + speaker.joinKey);
    }

    @Test
    public void deviceModeSavesTheM3ThenLaterOpensTheFinish() throws Exception {
        Dev24Activity dev24 = toDev24("GGMM_M3_08A3");
        // The device button saves type 3 and network type 2, opens the player and finishes; the
        // same button on a new Dev24 then opens Dev271 instead.
        dev24.findViewById(R.id.dev24_device).performClick();
        next(MusicPlayActivity.class);
        assertEquals(3, SPUtils.getInt("SAVE_DVICE_TYPE"));
        assertEquals(2, SPUtils.getInt("SAVE_NETWORK_TYPE"));
        assertTrue(dev24.isFinishing());
        open(Dev24Activity.class, new Intent().putExtra("d_type", 3)).findViewById(R.id.dev24_device).performClick();
        next(Dev271Activity.class);
    }

    @Test
    public void backKeyLeavesTheLightAndResetPages() {
        // Both pages must finish on a full back key press, down then up.
        for (Activity a : new Activity[]{open(Dev27Activity.class, new Intent()), open(Dev272Activity.class, new Intent())}) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void infoDialogShowsTheMessageSetOnIt() throws Exception {
        Dev27Activity host = open(Dev27Activity.class, new Intent());
        new InfoDialog().setMessage("Join HomeNet?").show(host.getSupportFragmentManager(), "InfoDialog");
        // The pump lets the fragment be added before it is looked up by its tag.
        HostSetup.pump(100);
        Fragment info = host.getSupportFragmentManager().findFragmentByTag("InfoDialog");
        assertEquals("Join HomeNet?", ((TextView) info.getView().findViewById(R.id.info_message)).getText().toString());
    }

    @Test
    public void toolbarsGoBackAsTheStepsSetThem() throws Exception {
        // Each toolbar back goes to a fixed step: Dev25 to Dev24 keeping d_type, Dev24 just
        // finishes, Dev271 and Dev272 to Dev27, and Dev2 to the device search while finishing
        // itself.
        Dev25Activity dev25 = toDev25();
        toolbarBack(dev25, R.id.toolbar_25);
        Intent mode = next(Dev24Activity.class);
        assertEquals(4, mode.getIntExtra("d_type", 0));
        assertTrue(dev25.isFinishing());
        Dev24Activity dev24 = open(Dev24Activity.class, mode);
        toolbarBack(dev24, R.id.toolbar_24);
        assertTrue(dev24.isFinishing());
        toolbarBack(open(Dev271Activity.class, new Intent()), R.id.toolbar_271);
        next(Dev27Activity.class);
        toolbarBack(open(Dev272Activity.class, new Intent()), R.id.toolbar_272);
        next(Dev27Activity.class);
        toolbarBack(dev2.get(), R.id.toolbar_12);
        next(SearchDeviceActivity.class);
        assertTrue(dev2.get().isFinishing());
    }
}

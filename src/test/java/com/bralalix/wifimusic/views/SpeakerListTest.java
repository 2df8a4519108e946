/*
 * Tests the speaker list page and the hub that embeds it, against two Speaker objects on the home
 * network and an Outside object that answers other hosts. start() lowers the known latest firmware
 * so no row shows an update unless a test raises it, and stop() waits for discovery before
 * stopping the speakers. The helpers move the main looper in steps with real sleeps between them,
 * so the threads serving the speakers can answer. Rows are read either freshly bound from the
 * adapter or as the list shows them. Tests then click row controls, dialogs and toolbars and
 * compare the speakers' recorded fields and the next started intent.
 */
package com.bralalix.wifimusic.views;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.bralalix.wifimusic.adapter.AddAdapter;
import com.bralalix.wifimusic.dual.DataController;
import com.bralalix.wifimusic.dual.Device;
import com.bralalix.wifimusic.util.AppStatus;
import com.bralalix.wifimusic.util.SPUtils;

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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.HostSetup;
import standin.Outside;
import standin.Speaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakerListTest {
    /**
     * Two models on the same SSID; the V2 reports a firmware string starting with W, and the list
     * keeps that prefix.
     */
    private Speaker m4, v2;
    private Outside outside;

    @Before
    public void start() throws Exception {
        HostSetup.wifi("HomeNet");
        m4 = new Speaker("127.0.7.2", "Kitchen", "00E04C0007A2", "GGMM_M4", "v1.1.3.1300").start();
        v2 = new Speaker("127.0.7.3", "Bedroom", "00E04C0007A3", "GGMM_M4_V2", "W1.1.3.1300").start();
        outside = new Outside().start();
        // Sets both latest versions to one no speaker is below, so every speaker counts as current
        // until a test changes them.
        DataController.mLatestFwVer = DataController.mLatestFwVer01 = "v0.0.0.0";
        // Tasks that screens of earlier test classes left looping must not hold up this test's.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void stop() throws Exception {
        HostSetup.awaitDiscovery();
        m4.stop();
        v2.stop();
        outside.stop();
    }

    /** Runs the main looper while the clock moves 100 ms per step, until done. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 400 steps, 40 s of looper time; the 20 ms sleep gives the threads serving the
        // speakers real time to answer. Fails if done is still false after the last step.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void settle() throws InterruptedException {
        // Settled when no dialog was ever shown or the latest one has closed.
        until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The list position of the speaker at ip, once the search is done. */
    static int pos(ListView lv, String ip) throws InterruptedException {
        // Rows are matched on the adapter's Device items by ip, after any search dialog has
        // closed.
        settle();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (ip.equals(((Device) lv.getAdapter().getItem(i)).ip)) return i;
        throw new AssertionError("no row for " + ip);
    }

    /** A freshly bound row of the listed speaker at ip. */
    static View row(ListView lv, String ip) throws InterruptedException {
        int p = pos(lv, ip);
        // A null convertView makes the adapter build a new row rather than reuse one the list
        // recycled.
        return lv.getAdapter().getView(p, null, lv);
    }

    /** The row the list shows for the speaker at ip, or null. */
    static View shown(ListView lv, String ip) {
        // Searches only the rows the ListView has laid out, matching the end of the ip label
        // because the label starts with its prefix text.
        for (int i = 0; i < lv.getChildCount(); i++)
            if (text(lv.getChildAt(i), R.id.add_ip).endsWith(ip)) return lv.getChildAt(i);
        return null;
    }

    /** Shown in red with the update dot. */
    static boolean marked(ListView lv, String ip) {
        View v = shown(lv, ip);
        // 0xffff0000 is opaque red as an ARGB int; the row counts only with both the red version
        // text and the visible dot.
        return v != null && ((TextView) v.findViewById(R.id.add_fwver)).getCurrentTextColor() == 0xffff0000
                && v.findViewById(R.id.update_tip_point).getVisibility() == View.VISIBLE;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent next(Class<?> c) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return next;
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The speaker list page inside the hub. */
    static View page(MainActivity main) {
        // Child 0 of the hub's flipper is the speaker list page.
        return ((ViewFlipper) main.findViewById(R.id.flipper)).getChildAt(0);
    }

    /**
     * Types into the latest dialog's field and clicks the button with id ok, without waiting, so
     * callers settle or poll afterward.
     */
    static void type(String s, int ok) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog3_et1)).setText(s);
        d.findViewById(ok).performClick();
    }

    @Test
    public void listShowsEachSpeakerItsInfoAndTheSavedOne() throws Exception {
        // The values under keys ending in 1 are what the adapter's last row shows as the saved
        // speaker.
        SPUtils.putInt("SAVE_DVICE_TYPE1", 1);
        SPUtils.putInt("SAVE_NETWORK_TYPE1", 1);
        SPUtils.putString("SAVE_AREA_WIFI_DEVICENAME1", "Old speaker");
        AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.add_lv);
        View row = row(lv, m4.ip);
        ListAdapter adapter = lv.getAdapter();
        assertEquals("Kitchen", text(row, R.id.add_name));
        assertEquals(a.getString(R.string.adddevice_ssid) + "HomeNet", text(row, R.id.add_ssid));
        assertEquals(a.getString(R.string.adddevice_ip) + m4.ip, text(row, R.id.add_ip));
        assertEquals(a.getString(R.string.adddevice_hwid) + m4.hwid, text(row, R.id.add_hwid));
        assertEquals(a.getString(R.string.adddevice_fwver) + " v1.1.3.1300", text(row, R.id.add_fwver));
        // A newer firmware is known once another row is made: the row shows it when bound again.
        row(lv, v2.ip);
        DataController.mLatestFwVer = "1.1.4.1400";
        // Passing row as convertView rebinds the same view, so its version text must change in
        // place to old --> new with a v prefix, and the dot must appear.
        adapter.getView(pos(lv, m4.ip), row, lv);
        assertEquals(a.getString(R.string.adddevice_fwver) + " v1.1.3.1300 --> v1.1.4.1400", text(row, R.id.add_fwver));
        assertEquals(View.VISIBLE, row.findViewById(R.id.update_tip_point).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.device_info).getVisibility());
        // display_info toggles the info section, which starts hidden.
        row.findViewById(R.id.display_info).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.device_info).getVisibility());
        row.findViewById(R.id.display_info).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.device_info).getVisibility());
        // The saved speaker is the adapter's last item.
        View saved = adapter.getView(adapter.getCount() - 1, null, lv);
        assertEquals("Old speaker", text(saved, R.id.add_name1));
    }

    @Test
    public void channelIsSentAndStaysShown() throws Exception {
        ListView lv = Robolectric.buildActivity(AddDeviceActivity.class).setup().get().findViewById(R.id.add_lv);
        // pair2 sends channel L and also puts the speaker in the receiver group; a fresh row then
        // shows the L and group icons.
        row(lv, m4.ip).findViewById(R.id.add_pair2).performClick();
        settle();
        assertEquals("L", m4.pair);
        assertEquals("receiver", m4.group);
        View row = row(lv, m4.ip);
        assertEquals(R.drawable.icon_add_l2, shadowOf(row.findViewById(R.id.add_pair2).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_add_d2, shadowOf(((ImageView) row.findViewById(R.id.add_group)).getDrawable()).getCreatedFromResId());
        // pair1 clears the channel, shown by the other channel icon.
        row.findViewById(R.id.add_pair1).performClick();
        settle();
        assertNull(m4.pair);
        assertEquals(R.drawable.icon_add_lr2, shadowOf(row(lv, m4.ip).findViewById(R.id.add_pair1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void groupInAndOutAndAloneOnlyATip() throws Exception {
        AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.add_lv);
        View row = row(lv, v2.ip);
        // The group button toggles: the first click sets receiver, the second clears it.
        row.findViewById(R.id.add_group).performClick();
        settle();
        assertEquals("receiver", v2.group);
        row.findViewById(R.id.add_group).performClick();
        settle();
        assertNull(v2.group);

        // An adapter over a single device cannot group, so its group button only toasts.
        List<Device> one = new ArrayList<>();
        one.add((Device) lv.getAdapter().getItem(0));
        new AddAdapter(a, one).getView(0, null, lv).findViewById(R.id.add_group).performClick();
        assertEquals(a.getString(R.string.adddevice_room), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameSendsTheNewNameWhichShowsAfterRediscovery() throws Exception {
        ActivityController<AddDeviceActivity> c = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        ListView lv = c.get().findViewById(R.id.add_lv);
        row(lv, m4.ip).findViewById(R.id.add_edit).performClick();
        Intent edit = next(M3DeviceActivity.class);
        assertEquals("Kitchen", edit.getStringExtra("device.name"));
        M3DeviceActivity m3 = Robolectric.buildActivity(M3DeviceActivity.class, edit).setup().get();
        m3.findViewById(R.id.m3_rl).performClick();
        // Submitting the unchanged name finishes the screen at once, with no wait.
        type("Kitchen", R.id.btn3_ok);
        assertTrue(m3.isFinishing());

        m3 = Robolectric.buildActivity(M3DeviceActivity.class, edit).setup().get();
        m3.findViewById(R.id.m3_rl).performClick();
        type("Study room", R.id.btn3_ok);
        // A new name finishes the screen only after the speaker accepts it; resuming the list
        // searches again and shows the name.
        until(m3::isFinishing);
        assertEquals("Study room", m4.name);
        c.pause().resume();
        assertEquals("Study room", text(row(lv, m4.ip), R.id.add_name));
    }

    @Test
    public void renameAfterAFailedAttemptSendsOnlyTheNewName() throws Exception {
        // Without the save page the first rename fails and the screen stays open; after the page
        // is restored, the second rename must set only the new name.
        Speaker.Page save = m4.pages.remove("/boafrm/formAppSave");
        M3DeviceActivity m3 = Robolectric.buildActivity(M3DeviceActivity.class,
                new Intent().putExtra("device.ip", m4.ip).putExtra("device.name", "Kitchen")).setup().get();
        m3.findViewById(R.id.m3_rl).performClick();
        type("Hall", R.id.btn3_ok);
        settle();
        assertFalse(m3.isFinishing());
        m4.pages.put("/boafrm/formAppSave", save);
        m3.findViewById(R.id.m3_rl).performClick();
        type("Study", R.id.btn3_ok);
        until(m3::isFinishing);
        assertEquals("Study", m4.name);
    }

    @Test
    public void listLeftAndShownAgainDuringItsSearchClosesItsDialog() throws Exception {
        ActivityController<AddDeviceActivity> c = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        Dialog searching = ShadowDialog.getLatestDialog();
        c.pause().resume();
        until(() -> !searching.isShowing());
        // Pausing and resuming during the search must close the first search dialog and still list
        // the second speaker.
        pos(c.get().findViewById(R.id.add_lv), "127.0.7.3");
    }

    @Test
    public void speakerOnItsHotspotTakesPasswordAndNameAndJoinsWifi() throws Exception {
        // The joined SSID is m4's hotspot and m4 answers at the hotspot address, so the row offers
        // joining Wi-Fi.
        HostSetup.wifi("GGMM_M4_07A2");
        outside.hosts.put("192.168.78.1", m4::handle);
        AddDeviceActivity a = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        Device d = new Device();
        d.setName("Kitchen");
        d.setIp("192.168.78.1");
        d.setHwid(m4.hwid);
        d.setFwver(m4.fwver);
        d.setSsid("GGMM_M4_07A2");
        // A device built by hand on the hotspot SSID and bound through an adapter of its own.
        View row = new AddAdapter(a, Collections.singletonList(d)).getView(0, null, a.findViewById(R.id.add_lv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.connect_wifi_item).getVisibility());
        row.findViewById(R.id.connect_wifi).performClick();
        // connect_wifi opens Dev25 with d_type 4 and sets the app's device type.
        assertEquals(4, next(Dev25Activity.class).getIntExtra("d_type", 0));
        assertEquals(4, AppStatus.getInstance().getDevType());

        row.findViewById(R.id.add_edit).performClick();
        Intent edit = next(M4DeviceActivity.class);
        M4DeviceActivity m = Robolectric.buildActivity(M4DeviceActivity.class, edit).setup().get();
        // rl2 sets the hotspot password: a short one only toasts, and a longer one with a
        // non-ASCII letter reaches the speaker unchanged along with the hotspot SSID.
        m.findViewById(R.id.m4_rl2).performClick();
        type("short", R.id.btn3_ok);
        assertEquals(a.getString(R.string.dev911_text_pwd_length), ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.m4_rl2).performClick();
        type("sécret123", R.id.btn3_ok);
        until(m::isFinishing);
        assertEquals("GGMM_M4_07A2|sécret123", m4.hotspotSsid + "|" + m4.hotspotPsk);

        m = Robolectric.buildActivity(M4DeviceActivity.class, edit).setup().get();
        // rl1 renames the speaker instead.
        m.findViewById(R.id.m4_rl1).performClick();
        type("Hall", R.id.btn3_ok);
        until(m::isFinishing);
        assertEquals("Hall", m4.name);
    }

    @Test
    public void hubMarksOlderFirmwareAndUpgradeWaitsForTheSpeaker() throws Exception {
        // Both firmware hosts serve the same manifest for each model, so the result does not
        // depend on which answers first.
        for (String host : new String[]{"http://www.firmware.example", "http://dl.firmware.example"}) {
            outside.put(host + "/assets/download/firmware/m/m4/FW_M4.txt", "fw_version=1.1.4.1400\nurl=http://fw.firmware.example/m4.bin\n");
            outside.put(host + "/assets/download/firmware/m/m4_v2/FW_M4_V2.txt", "fw_version=1.1.4.1400\nurl=http://fw.firmware.example/m4_v2.bin\n");
        }
        // The image body is the version v2.fwver must show after the upgrade.
        outside.put("http://fw.firmware.example/m4_v2.bin", "W1.1.4.1400");
        // The firmware server answers late, as one on the internet does, after the list shows.
        HttpHandler late = ex -> {
            byte[] b = outside.files.get(Outside.key(ex.getRequestURI()));
            // An interrupt is ignored so the whole answer is still sent.
            try { Thread.sleep(300); } catch (InterruptedException e) { }
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        };
        outside.hosts.put("www.firmware.example", late);
        outside.hosts.put("dl.firmware.example", late);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = page(main).findViewById(R.id.add_lv);
        // Both rows must turn red with the dot once the late manifests arrive after the list is
        // shown.
        until(() -> marked(lv, m4.ip) && marked(lv, v2.ip));
        View row = shown(lv, v2.ip);
        assertEquals(main.getString(R.string.adddevice_fwver) + " W1.1.3.1300 --> W1.1.4.1400", text(row, R.id.add_fwver));

        // Update asks first; after OK the dialog shows the waiting text.
        row.findViewById(R.id.click_to_update).performClick();
        ok();
        String waiting = main.getString(R.string.adddevice_upgradfirmware);
        until(() -> waiting.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tipTextView)));
        // Jumps 79 s of looper time at once, so the delays the upgrade waits on pass without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(79));
        // Peeks instead of taking, so next() below still gets the intent.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(4, next(UpgradeFirmwareActivity.class).getIntExtra("d_type", 0));
        assertEquals("W1.1.4.1400", v2.fwver);
    }

    @Test
    public void hubOffersTheHigherOfTheTwoFirmwareServersManifests() throws Exception {
        // The two servers' answers overlap: www's version, dl's version, www's link, dl's link.
        outside.hosts.put("www.firmware.example", lines(0, "fw_version=1.2.1.1600", "url=http://fw.firmware.example/new.bin"));
        // Versions compare by number: 1.2.1.1600 beats 1.2.0.1590, so www's link must be kept even
        // though dl's lines arrive last.
        outside.hosts.put("dl.firmware.example", lines(100, "fw_version=1.2.0.1590", "url=http://fw.firmware.example/old.bin"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = page(main).findViewById(R.id.add_lv);
        until(() -> marked(lv, m4.ip));
        assertEquals(main.getString(R.string.adddevice_fwver) + " v1.1.3.1300 --> v1.2.1.1600", text(shown(lv, m4.ip), R.id.add_fwver));
        assertEquals("http://fw.firmware.example/new.bin", DataController.mLatestFwUrl);
    }

    /** A server that waits, then sends a line every 200 ms. */
    private static HttpHandler lines(long wait, String... lines) {
        return ex -> {
            // Length 0 makes the response chunked, so each line can be flushed on its own.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                Thread.sleep(wait);
                for (String line : lines) {
                    out.write((line + "\n").getBytes());
                    out.flush();
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set so the server thread can see it.
                Thread.currentThread().interrupt();
            }
        };
    }

    @Test
    public void upgradeAnswerBlueClosesRedLeadsToResetAndTheHub() throws Exception {
        Intent i = new Intent().putExtra("d_type", 4);
        UpgradeFirmwareActivity up = Robolectric.buildActivity(UpgradeFirmwareActivity.class, i).setup().get();
        // Blue finishes the screen; red opens the fail page, whose reset asks for confirmation and
        // then returns to the hub.
        up.findViewById(R.id.upgrade_blue).performClick();
        assertTrue(up.isFinishing());
        up = Robolectric.buildActivity(UpgradeFirmwareActivity.class, i).setup().get();
        up.findViewById(R.id.upgrade_red).performClick();
        Intent fail = next(UpgradeFailActivity.class);
        UpgradeFailActivity f = Robolectric.buildActivity(UpgradeFailActivity.class, fail).setup().get();
        assertEquals(f.getString(R.string.dev272_textview1s), text(f.getWindow().getDecorView(), R.id.upgradefail_textview1));
        f.findViewById(R.id.upgradefail_reset).performClick();
        ok();
        next(MainActivity.class);
    }

    @Test
    public void hubListsSpeakersAndOffersPlayerWizardSettingsAndExit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = page(main).findViewById(R.id.add_lv);
        assertEquals("Kitchen", text(row(lv, m4.ip), R.id.add_name));
        assertEquals("Bedroom", text(row(lv, v2.ip), R.id.add_name));
        assertTrue(MainActivity.activityManager.getActivity("") instanceof AddDeviceActivity);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back asks to exit; once the running services include MusicService and it is playing, the
        // dialog uses the playing title instead.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.app_exit_title), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        s.service = new ComponentName(main, MusicService.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(s));
        MusicService.playing = true;
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } finally {
            MusicService.playing = false;
        }
        assertEquals(main.getString(R.string.app_exit_title_play), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        Toolbar bar = page(main).findViewById(R.id.toolbar_add_device);
        // Toolbar navigation opens the player, add_dev the wizard, and the menu's settings item
        // the settings screen.
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        next(MusicPlayActivity.class);
        page(main).findViewById(R.id.add_dev).performClick();
        next(Dev0Activity.class);
        bar.getMenu().performIdentifierAction(R.id.main_menu_settings, 0);
        next(SettingActivity.class);
    }
}

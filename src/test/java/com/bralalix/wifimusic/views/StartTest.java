/*
 * Robolectric tests that drive the app's start flow from the welcome screen on. They cover the
 * permission answer, the update check against a served version file, the Wi-Fi gate and the device
 * search with two speakers or none, and a large shell output. A last test opens every activity the
 * manifest declares. Each test sets Wi-Fi and starts any servers or speakers before building the
 * first activity, because setup() runs its lifecycle at once. The speakers list and the outside
 * field hold what a test started, so that stop() can shut it down afterwards.
 */
package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bralalix.wifimusic.util.SPUtils;
import com.bralalix.wifimusic.util.ShellUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.HostSetup;
import standin.Outside;
import standin.Speaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Every speaker a test starts goes in here, so stop() ends it even when an assertion fails
     * halfway.
     */
    private final java.util.List<Speaker> speakers = new java.util.ArrayList<>();
    private Outside outside;

    /**
     * Runs after every test, whether it passed or failed. outside stays null in tests that never
     * start it, which is why it is null-checked.
     */
    @After
    public void stop() {
        for (Speaker s : speakers) s.stop();
        if (outside != null) outside.stop();
    }

    /**
     * Every wait for the next started intent goes through this one helper, so all tests pass
     * HostSetup.nextStarted the same 150.
     */
    private Intent nextStarted() throws InterruptedException {
        return HostSetup.nextStarted(150);
    }

    @Test
    public void startAsksPermissionsChecksUpdateAndSearches() throws Exception {
        // Wi-Fi is set before the activity is built; the test at 77 leaves it out and is sent to
        // SetWifiActivity instead of the search.
        HostSetup.wifi("HomeNet");
        outside = new Outside().start();
        // The served version file carries code 2 and a url. After the check, the test expects
        // have_update to be true and that exact url to be stored under APP_DOWNLOAD_URL.
        outside.put("http://dl.speaker-maker.example/assets/download/App/M/Android/version.txt", "{\"code\":2,\"url\":\"http://dl.vendor.example/new.apk\"}");
        // setup() takes the activity through create, start and resume, so its start-up work has
        // already run before the permissions are answered.
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        HostSetup.answerPermissions(welcome, true);
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Gives the update check time to complete before its results are read back from SPUtils.
        HostSetup.pump(1000);
        assertTrue(SPUtils.getBoolean("have_update", false));
        assertEquals("http://dl.vendor.example/new.apk", SPUtils.getString("APP_DOWNLOAD_URL"));
    }

    @Test
    public void refusedPermissionTellsWhyAndCloses() throws Exception {
        HostSetup.wifi("HomeNet");
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        HostSetup.answerPermissions(welcome, false);
        // Lets the refusal reach the dialog before ShadowDialog.getLatestDialog is read; otherwise
        // the cast could see no dialog or an earlier one.
        HostSetup.pump(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog shows its setMessage text in android.R.id.message, so this compares the
        // shown text with R.string.need_permission.
        assertEquals(welcome.getString(R.string.need_permission), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button must lead to the welcome screen finishing, not to it only dismissing
        // the dialog.
        HostSetup.pump(100);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutWifiTheUserIsSentToWifiSettingsThenToTheSearch() throws Exception {
        // No HostSetup.wifi call here, so the granted flow must branch to SetWifiActivity.
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        HostSetup.answerPermissions(welcome, true);
        Intent next = nextStarted();
        assertEquals(SetWifiActivity.class.getName(), next.getComponent().getClassName());
        // The activity is built with the same intent the welcome screen started, so it receives
        // whatever extras that intent carried.
        org.robolectric.android.controller.ActivityController<SetWifiActivity> c = Robolectric.buildActivity(SetWifiActivity.class, next).setup();
        c.get().findViewById(R.id.jump_to_wifi_set).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        // Wi-Fi comes up only after the settings intent was sent. pause().resume() then imitates
        // returning from the settings screen, and the move to the search must happen on that
        // resume.
        HostSetup.wifi("HomeNet");
        c.pause().resume();
        assertEquals(SearchDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void searchFindsTwoSpeakersThenOpensThePlayer() throws Exception {
        HostSetup.wifi("HomeNet");
        // Two speakers on distinct loopback addresses, each with its own name, MAC-like id, model
        // and firmware string.
        speakers.add(new Speaker("127.0.0.2", "Kitchen", "00E04C0000A2", "GGMM_M4", "v1.1.3.1300").start());
        speakers.add(new Speaker("127.0.0.3", "Bedroom", "00E04C0000A3", "GGMM_M3", "v1.1.2.1228").start());
        Activity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        // Waits for the player to be started before reading the count, so the search has reported
        // both speakers by then.
        Intent next = nextStarted();
        // The expected text has a space on each side of the number, and the comparison is exact.
        assertEquals(" 2 ", ((TextView) search.findViewById(R.id.device_num)).getText().toString());
        assertEquals(MusicPlayActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withNoSpeakerTheAddPromptOpensTheSetupWizard() throws Exception {
        HostSetup.wifi("HomeNet");
        Activity search = Robolectric.buildActivity(SearchDeviceActivity.class).setup().get();
        // Polls at most 150 rounds of pump(100), stopping as soon as to_add_device is shown. If it
        // never appears, the click still runs and the assertion on the next intent fails.
        for (int i = 0; i < 150 && !search.findViewById(R.id.to_add_device).isShown(); i++) HostSetup.pump(100);
        search.findViewById(R.id.to_add_device).performClick();
        Intent next = nextStarted();
        assertEquals(Dev0Activity.class.getName(), next.getComponent().getClassName());
        // Building Dev0Activity is enough for it to start Dev2Activity by itself; no click is
        // made.
        Robolectric.buildActivity(Dev0Activity.class, next).setup();
        assertEquals(Dev2Activity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The player's internet check runs ping through ShellUtils: a long output must not stop it. */
    @Test
    public void shellCommandWithMoreOutputThanAPipeHoldsEnds() throws Exception {
        // Runs on its own thread so that get() with 20 seconds turns a blocked execCmd into a
        // TimeoutException instead of a hung test. The command writes 200000 'a' characters and no
        // newline.
        Future<ShellUtils.CommandResult> run = Executors.newSingleThreadExecutor()
                .submit(() -> ShellUtils.execCmd("head -c 200000 /dev/zero | tr '\\0' a", false));
        ShellUtils.CommandResult r = run.get(20, TimeUnit.SECONDS);
        assertEquals(0, r.result);
        // An exact length of 200000 shows that the whole output was read, not only the part that
        // fit before the command blocked.
        assertEquals(200000, r.successMsg.length());
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        HostSetup.wifi("HomeNet");
        outside = new Outside().start();
        outside.hosts.put("192.168.78.1", new standin.LegacySpeaker());
        // Stores an empty Result under RESULT_ENTITY so that activities reading it find one.
        SPUtils.putObject("RESULT_ENTITY", new com.bralalix.wifimusic.entity.Result());
        // One template holds the extras that the different activities read: type_id 1, d_type 4,
        // singer, album and fromMainHelp.
        Intent extras = new Intent().putExtra("type_id", 1).putExtra("singer", "Singer").putExtra("album", "Album")
                .putExtra("d_type", 4).putExtra("fromMainHelp", true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // GET_ACTIVITIES fills activities with every activity in the app's manifest, in that
        // order.
        for (ActivityInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // asSubclass throws ClassCastException if a declared name is not an Activity.
            Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
            try {
                // new Intent(extras) copies the template, so setClassName on one copy never
                // changes the intent built for the next activity.
                Robolectric.buildActivity(c, new Intent(extras).setClassName(RuntimeEnvironment.getApplication(), info.name)).setup();
            } catch (RuntimeException e) {
                // Wraps the failure with the activity's class name, so the report shows which one
                // failed to open.
                throw new AssertionError(info.name, e);
            }
        }
        HostSetup.awaitDiscovery();
        HostSetup.pump(8000); // Dev921's scan ends once the stand-in has scanned
    }
}

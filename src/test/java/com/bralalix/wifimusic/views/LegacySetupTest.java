/*
 * Walks the speaker setup pages, from Dev0 through Dev2 and Dev9 to the name page and then either
 * the hotspot password pages (Dev911/Dev912) or the router pages (Dev921 to Dev923), against the
 * LegacySpeaker that Outside serves. Robolectric does not launch activities, so open() takes each
 * started intent, checks its target and builds that page with the same intent so its extras
 * arrive. LegacySpeaker records what the app sent (name, key, joined network and password), and
 * the tests assert on those fields and on what SPUtils saved.
 */
package com.bralalix.wifimusic.views;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalix.wifimusic.dialog.DialogCheck;
import com.bralalix.wifimusic.entity.Result;
import com.bralalix.wifimusic.entity.Wifi;
import com.bralalix.wifimusic.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.HostSetup;
import standin.LegacySpeaker;
import standin.Outside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "GGMM MUSIC" speaker's setup, from Dev0 on its hotspot, against the stand-in at 192.168.78.1. */
@RunWith(RobolectricTestRunner.class)
public class LegacySetupTest {
    /**
     * Serves the network list and keeps the last name, key and join request it received, which the
     * tests read back.
     */
    private final LegacySpeaker legacy = new LegacySpeaker();
    private Outside outside;

    @Before
    public void start() throws Exception {
        // The network name is quoted the way Android reports it.
        HostSetup.wifi("\"GGMM MUSIC 01\"");
        outside = new Outside().start();
        outside.hosts.put("192.168.78.1", legacy);
        // Three networks, in the order the router test expects: HomeNet at row 0 and CafeOpen at
        // row 1.
        legacy.networks.add("6,0,4,4,4,00:11:22:33:44:01,HomeNet");
        legacy.networks.add("11,2,0,0,0,00:11:22:33:44:02,CafeOpen");
        legacy.networks.add("1,1,4,4,4,00:11:22:33:44:03,Upstairs");
    }

    @After
    public void stop() {
        outside.stop();
    }

    private Intent next() throws InterruptedException {
        return HostSetup.nextStarted(200);
    }

    private <T extends Activity> T open(Class<T> c) throws InterruptedException {
        Intent i = next();
        // Checking the class first makes a wrong page fail here, not later on a missing view.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private Dev9Activity toDev9() throws InterruptedException {
        Robolectric.buildActivity(Dev0Activity.class).setup();
        open(Dev2Activity.class);
        Dev9Activity dev9 = open(Dev9Activity.class);
        // Gives Dev9's start-up work time to run before a test clicks on it.
        HostSetup.pump(1300);
        return dev9;
    }

    private Dev91Activity toDev91(int mode) throws InterruptedException {
        toDev9().findViewById(mode).performClick();
        return open(Dev91Activity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void wlanOrWifiOpensTheNamePage() throws Exception {
        Dev9Activity dev9 = toDev9();
        dev9.findViewById(R.id.dev9_wlan).performClick();
        // The wlan button sends net_type 1 and the wifi button sends 2. The same Dev9 is reused
        // for both clicks.
        assertEquals(1, open(Dev91Activity.class).getIntent().getIntExtra("net_type", 0));
        dev9.findViewById(R.id.dev9_wifi).performClick();
        assertEquals(2, open(Dev91Activity.class).getIntent().getIntExtra("net_type", 0));
    }

    @Test
    public void nameIsPrefilledSentAndReadBack() throws Exception {
        Dev91Activity dev91 = toDev91(R.id.dev9_wifi);
        assertEquals("GGMM MUSIC", text(dev91, R.id.dev91_edit));
        // A name of only a space is rejected with a toast, and the test then goes on from the same
        // page.
        type(dev91, R.id.dev91_edit, " ");
        dev91.findViewById(R.id.dev91_next).performClick();
        assertEquals(dev91.getString(R.string.dev91_edit_title), ShadowToast.getTextOfLatestToast());
        // The preset fills in Living room. It reaches the speaker and is also stored in the Result
        // saved under RESULT_ENTITY.
        dev91.findViewById(R.id.dev91_text_keting).performClick();
        dev91.findViewById(R.id.dev91_next).performClick();
        open(Dev911Activity.class);
        assertEquals("Living room", legacy.deviceName);
        assertEquals("Living room", ((Result) SPUtils.getObject("RESULT_ENTITY")).getDevicename());
        type(dev91, R.id.dev91_edit, "Den Speaker");
        dev91.findViewById(R.id.dev91_next).performClick();
        open(Dev911Activity.class);
        assertEquals("Den Speaker", legacy.deviceName);
    }

    @Test
    public void gzipAnswersAreReadUnpacked() throws Exception {
        // Makes the speaker compress its answers. The prefilled name must still read correctly.
        legacy.gzip = true;
        Dev91Activity dev91 = toDev91(R.id.dev9_wifi);
        assertEquals("GGMM MUSIC", text(dev91, R.id.dev91_edit));
        type(dev91, R.id.dev91_edit, "Den Speaker");
        dev91.findViewById(R.id.dev91_next).performClick();
        open(Dev911Activity.class);
        assertEquals("Den Speaker", legacy.deviceName);
    }

    @Test
    public void hotspotPasswordIsSetThenSaved() throws Exception {
        toDev91(R.id.dev9_wifi).findViewById(R.id.dev91_next).performClick();
        Dev911Activity dev911 = open(Dev911Activity.class);
        assertEquals("GGMM MUSIC 01", text(dev911, R.id.dev911_edit_text));
        // A too-short password is refused with a toast. A password with a non-ASCII character must
        // reach the speaker unchanged.
        type(dev911, R.id.dev911_edit_pwd, "short");
        dev911.findViewById(R.id.dev911_next).performClick();
        assertEquals(dev911.getString(R.string.dev911_text_pwd_length), ShadowToast.getTextOfLatestToast());
        type(dev911, R.id.dev911_edit_pwd, "pässwort1");
        dev911.findViewById(R.id.dev911_next).performClick();
        Dev912Activity dev912 = open(Dev912Activity.class);
        assertEquals("pässwort1", legacy.key);
        assertEquals(dev912.getString(R.string.dev912_title_1), text(dev912, R.id.dev912_title));
        // Returning from Dev911 while Dev912 is showing finishes Dev911.
        dev911.findViewById(R.id.dev911_return).performClick();
        assertTrue(dev911.isFinishing());
        dev912.findViewById(R.id.dev912_next).performClick();
        assertEquals(MusicPlayActivity.class.getName(), next().getComponent().getClassName());
        // Finishing on the hotspot path saves network type 2 and device type 1.
        assertEquals(1, SPUtils.getInt("SAVE_DVICE_TYPE1", 0));
        assertEquals(2, SPUtils.getInt("SAVE_NETWORK_TYPE1", 0));
    }

    @Test
    public void routerIsChosenJoinedAndConfirmedByTheLight() throws Exception {
        toDev91(R.id.dev9_wlan).findViewById(R.id.dev91_next).performClick();
        Dev921Activity dev921 = open(Dev921Activity.class);
        ListView list = dev921.findViewById(R.id.dev921_listView);
        // The adapter is set only when the scan answers, so the test pumps up to 150 × 100 ms for
        // it.
        for (int i = 0; i < 150 && list.getAdapter() == null; i++) HostSetup.pump(100);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("CafeOpen", ((Wifi) list.getAdapter().getItem(1)).getSsid());
        // The open network goes straight on with an empty password ("password=") and no password
        // page.
        list.performItemClick(null, 1, 1);
        dev921.findViewById(R.id.dev921_next).performClick();
        open(Dev922Activity.class);
        assertEquals("password=", next().getStringExtra("parment"));

        list.performItemClick(null, 0, 0);
        dev921.findViewById(R.id.dev921_next).performClick();
        Dev922Activity dev922 = open(Dev922Activity.class);
        type(dev922, R.id.dev922_edit_pwd, "café-wifi-1");
        dev922.findViewById(R.id.dev922_edit_pwd_in).performClick();
        Intent check = next();
        // The check dialog is built from the intent Dev922 started. Result code 922 means the
        // speaker confirmed the join with the typed password.
        DialogCheck dialog = Robolectric.buildActivity(DialogCheck.class, check).setup().get();
        for (int i = 0; i < 150 && !dialog.isFinishing(); i++) HostSetup.pump(100);
        assertEquals(922, shadowOf(dialog).getResultCode());
        assertEquals("HomeNet", legacy.joinedSsid);
        assertEquals("café-wifi-1", legacy.joinPassword);
        // Robolectric does not deliver activity results, so the dialog's result is handed to
        // Dev922 by hand. Dev922 then saves HomeNet.
        shadowOf(dev922).receiveResult(check, 922, shadowOf(dialog).getResultIntent());
        assertEquals("HomeNet", SPUtils.getString("SAVE_AREA_WIFI1"));

        Dev923Activity dev923 = open(Dev923Activity.class);
        dev923.findViewById(R.id.dev923_next).performClick();
        // Pressing next before either light option is chosen only shows a toast.
        assertEquals(dev923.getString(R.string.dev5_text_title), ShadowToast.getTextOfLatestToast());
        // img2 leads to the failure page, whose rescan button returns to Dev2. img1 leads to the
        // success page and the player, saving network type 1.
        dev923.findViewById(R.id.dev923_img2).performClick();
        dev923.findViewById(R.id.dev923_next).performClick();
        Dev912Activity failed = open(Dev912Activity.class);
        assertEquals(failed.getString(R.string.device_rescan), text(failed, R.id.dev912_next));
        failed.findViewById(R.id.dev912_next).performClick();
        assertEquals(Dev2Activity.class.getName(), next().getComponent().getClassName());

        dev923.findViewById(R.id.dev923_img1).performClick();
        dev923.findViewById(R.id.dev923_next).performClick();
        Dev912Activity joined = open(Dev912Activity.class);
        assertEquals(joined.getString(R.string.dev912_title_2), text(joined, R.id.dev912_title));
        joined.findViewById(R.id.dev912_next).performClick();
        assertEquals(MusicPlayActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(1, SPUtils.getInt("SAVE_NETWORK_TYPE1", 0));
        assertTrue(dev923.isFinishing());
    }

    @Test
    public void joinWithoutAnAnswerIsNotReportedAsDone() throws Exception {
        // The device type is set directly because no setup pages ran. With an empty password and
        // no confirming answer, the dialog must not finish with the 922 success code.
        com.bralalix.wifimusic.util.AppStatus.getInstance().setDevType(1);
        DialogCheck dialog = Robolectric.buildActivity(DialogCheck.class, new Intent().putExtra("parment", "password=")).setup().get();
        for (int i = 0; i < 150 && !dialog.isFinishing(); i++) HostSetup.pump(100);
        assertNotEquals(922, shadowOf(dialog).getResultCode());
    }
}

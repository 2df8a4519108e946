/*
 * Runs a full device discovery against two Speaker objects on loopback addresses. The test waits
 * for the DISCO search thread to end, then runs the callback it posts to the main looper, and
 * sorts the found devices. It then checks each device's fields and feature flags.
 */
package com.bralalix.wifimusic.dual;

import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HostSetup;
import standin.Speaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoTest {
    private Speaker kitchen, bedroom;

    @After
    public void stopSpeakers() {
        // The speakers are stopped after every test, even one whose assertions failed.
        if (kitchen != null) kitchen.stop();
        if (bedroom != null) bedroom.stop();
    }

    @Test
    public void searchFindsEachSpeakerOnceSortedByName() throws Exception {
        HostSetup.wifi("HomeNet");
        // Kitchen starts with its defaults. Bedroom's group, pair and feature are set before start
        // so that they are part of what it announces.
        kitchen = new Speaker("127.0.0.2", "Kitchen", "00E04C0000A2", "GGMM_M4", "v1.1.3.1300").start();
        bedroom = new Speaker("127.0.0.3", "Bedroom", "00E04C0000A3", "GGMM_M4_V2", "W1.1.2.1228");
        bedroom.group = "receiver";
        bedroom.pair = "L";
        bedroom.feature = "8";
        bedroom.start();

        // As SearchDeviceActivity.start_disco and its callback do.
        DataController.init();
        assertTrue(NetworkHelper.isWiFiConnected(RuntimeEnvironment.getApplication()));
        DataController.deviceRemoveAll();
        // A one-element array lets the callback lambda change a value the test can read.
        boolean[] posted = {false};
        DISCO disco = new DISCO(() -> posted[0] = true);
        disco.init("GGMM", new Handler(Looper.getMainLooper()));
        disco.start();
        // join waits for the search to end. The callback is posted through the handler, so it runs
        // only when the main looper is idled.
        disco.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted[0]);
        // Sorting by name puts Bedroom at index 0 and Kitchen at index 1.
        DataController.deviceSort();

        assertEquals(2, DataController.deviceCount());
        Device b = DataController.getDevice(0), k = DataController.getDevice(1);
        // The vendor field holds the prefix that was passed to disco.init.
        assertEquals("Bedroom|127.0.0.3|00E04C0000A3|GGMM_M4_V2|W1.1.2.1228|GGMM|receiver|L",
                String.join("|", b.name, b.ip, b.hwid, b.model, b.fwver, b.vendor, b.group, b.pair));
        // Feature "8" gives group support but not stereo pairing, while Kitchen, left with the
        // Speaker's default, reports stereo pairing.
        assertTrue(DataController.deviceHasFeature(b, FEATURE.FEATURE_GROUP));
        assertFalse(DataController.deviceHasFeature(b, FEATURE.FEATURE_STEREO_PAIR));
        assertEquals("Kitchen", k.name);
        assertEquals("127.0.0.2", k.ip);
        assertNull(k.group);
        assertNull(k.pair);
        assertTrue(DataController.deviceHasFeature(k, FEATURE.FEATURE_STEREO_PAIR));
    }
}

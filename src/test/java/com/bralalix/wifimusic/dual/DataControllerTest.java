/*
 * Tests the static firmware and access-point helpers of DataController: reading a version from a
 * manifest text, turning a version into a number, per-line upgrade checks, and parsing an
 * access-point list into a list merged by BSSID. All of this state is static and shared, so every
 * test starts by resetting it.
 */
package com.bralalix.wifimusic.dual;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {

    @Before
    public void reset() {
        // Both latest versions, the controller itself and both lists are reset before each test,
        // because the static state would otherwise carry over between tests.
        DataController.mLatestFwVer = "v0.0.0.0";
        DataController.mLatestFwVer01 = "v0.0.0.0";
        DataController.init();
        DataController.apRemoveAll();
        DataController.deviceRemoveAll();
    }

    @Test
    public void firmwareManifestVersionAndItsNumber() {
        // The line "fw_version =" with a space does not count as the key, and the trailing \r is
        // dropped, so only v1.1.3.1300 is taken.
        String manifest = "name=M4\nfw_version =v9.9.9.9\nfw_version=v1.1.3.1300\r\nurl=http://h/fw.bin?a=b\n";
        assertEquals("v1.1.3.1300", DataController.getVersion(manifest));
        // The digits of all segments are joined: v1.1.3.1300 becomes 1131300.
        assertEquals(1131300, DataController.valueOfFw(DataController.getVersion(manifest)));
        // A failed fetch ("") counts 0, so the other manifest wins.
        assertEquals(0, DataController.valueOfFw(DataController.getVersion("")));
        assertEquals(0, DataController.valueOfFw(null));
        // AddAdapter offers updates only above 1121228.
        assertEquals(1121228, DataController.valueOfFw("v1.1.2.1228"));
    }

    @Test
    public void upgradeNeededOnlyWhenLatestIsHigherSegmentBySegment() {
        assertFalse(DataController.isNeedToUpgradeFW("v1.1.3.1300"));
        DataController.mLatestFwVer = "v1.1.10.0";
        assertTrue(DataController.isNeedToUpgradeFW("v1.1.9.2000"));
        assertFalse(DataController.isNeedToUpgradeFW("v1.1.10.0"));
        assertFalse(DataController.isNeedToUpgradeFW("v1.2.0.0"));
        assertFalse(DataController.isNeedToUpgradeFW01("v1.1.9.2000"));
        DataController.mLatestFwVer01 = "v1.1.3.1300";
        assertTrue(DataController.isNeedToUpgradeFW01("v1.1.3.1299"));
        // The segment "01" reads as 1, so this equals the latest version and no upgrade is needed.
        assertFalse(DataController.isNeedToUpgradeFW01("v1.01.3.1300"));
    }

    @Test
    public void apListReadInOrderUntilFirstGapAndMergedByBssid() {
        DataController.apListParser("");
        assertEquals(0, DataController.apCount());

        DataController.apListParser("<aplist><ap0>00:11:22:33:44:55,wpa2,tkip,aes,2,Home Net</ap0>"
                + "<ap1>66:77:88:99:AA:BB,no,none,none,0,Cafe</ap1><ap3>x,x,x,x,x,Lost</ap3></aplist>");
        assertEquals(2, DataController.apCount());
        AP home = DataController.getAp(0), cafe = DataController.getAp(1);
        // The comma-separated fields are, in order: BSSID, encryption, WPA cipher, WPA2 cipher,
        // signal and SSID.
        assertEquals("00:11:22:33:44:55|wpa2|tkip|aes|2|Home Net",
                String.join("|", home.bssid, home.encrypt, home.wpa_cipher, home.wpa2_cipher, home.rssi, home.ssid));
        assertEquals("Cafe", cafe.ssid);

        // A lower-case BSSID matches the upper-case one already stored. The existing object is
        // updated in place, so the count stays at 2.
        DataController.apListParser("<ap0>66:77:88:99:aa:bb,wpa2,aes,aes,1,Cafe 2</ap0>");
        assertEquals(2, DataController.apCount());
        assertSame(cafe, DataController.getAp(1));
        assertEquals("wpa2|1|Cafe 2", String.join("|", cafe.encrypt, cafe.rssi, cafe.ssid));
    }

    @Test
    public void apNameKeepsItsCommasOrStaysEmpty() {
        // The SSID takes everything after the fifth comma, commas included. An empty last field
        // gives an empty string, not null.
        DataController.apListParser("<ap0>00:11:22:33:44:66,wpa2,aes,aes,3,Lee, Kim & Co</ap0>"
                + "<ap1>00:11:22:33:44:77,wpa2,aes,aes,4,</ap1>");
        assertEquals("Lee, Kim & Co|3", DataController.getAp(0).ssid + "|" + DataController.getAp(0).rssi);
        assertEquals("|4", DataController.getAp(1).ssid + "|" + DataController.getAp(1).rssi);
    }
}

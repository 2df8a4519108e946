/*
 * Keeps the shared discovery state in static fields: the device list DISCO fills, the access-point
 * list apListParser fills, a selected device and the latest firmware version strings. The lists
 * are created by init, which must run before the add, count and lookup methods, because only the
 * RemoveAll methods and getDevice check for null. Both lists merge duplicates in place, ignoring
 * case: devices by hwid and access points by bssid. The other methods parse and compare firmware
 * versions, test feature bits and check the length and form of Wi-Fi keys and SSIDs.
 */
package com.bralalix.wifimusic.dual;

import com.bralalix.wifimusic.util.StringUtils;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Scanner;

public class DataController {
    public static LinkedList<Device> mListOfDevice;
    public static LinkedList<AP> mListOfAp;
    public static Device mDevice;

    /**
     * With this default, isNeedToUpgradeFW returns false for any version that has four segments,
     * since no segment parses below 0.
     */
    public static String mLatestFwVer = "v0.0.0.0";
    public static String mLatestFwUrl = "";

    public static String mLatestFwVer01 = "v0.0.0.0";
    public static String mLatestFwUrl01 = "";

    public static String getVersion(String s) {
        Scanner scanner = new Scanner(s);
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine();
            int equal_pos = line.indexOf('=');
            if (equal_pos >= 0) {
                String key = line.substring(0, equal_pos);
                String val = line.substring(equal_pos + 1);
                if (key.equals("fw_version")) {
                    return val;
                }
            }
        }
        scanner.close();
        return "";
    }

    public static int valueOfFw(String fwVersion) {
        if (StringUtils.isEmpty(fwVersion)) {
            return 0;
        }

        String[] str = fwVersion.split("\\.");

        StringBuffer sb = new StringBuffer();

        for (String s : str) {
            sb.append(s);
        }

        String newStr = sb.toString().replace("v", "0");

        return Integer.valueOf(newStr);
    }

    /**
     * 取固件版本号第idx段的数值
     */

    public static int valueOfFwVer(String fwVersion, int idx) {

        String tmp[] = fwVersion.split("\\.");

        if (idx >= tmp.length) {
            return -1;
        }

        tmp[idx] = tmp[idx].replaceAll("^v", ""); // 僅限開頭
        tmp[idx] = tmp[idx].replaceAll("^0", ""); // 僅限開頭

        if (tmp[idx].length() == 0) {
            // 例如: v0.v5.v1.0 這裏的0
            return 0;
        }

        // Integer.valueOf also accepts any remaining leading zeros: 007 becomes 07 and parses as
        // 7.
        return Integer.valueOf(tmp[idx]);
    }

    /**
     * 表示是否是最新版本
     */

    public static boolean isLatestFW(String ver) {
        int i = 0;
        return (valueOfFwVer(mLatestFwVer, i++) == valueOfFwVer(ver, (i - 1))
                && valueOfFwVer(mLatestFwVer, i++) == valueOfFwVer(ver, (i - 1))
                && valueOfFwVer(mLatestFwVer, i++) == valueOfFwVer(ver, (i - 1))
                && valueOfFwVer(mLatestFwVer, i++) == valueOfFwVer(ver, (i - 1)));
    }

    /**
     * ver版本低于mLatestFwVer版本
     */
    public static boolean isNeedToUpgradeFW(String ver) {
        for (int i = 0; i < 4; i++) {
            int a1 = valueOfFwVer(mLatestFwVer, i);
            int a2 = valueOfFwVer(ver, i);
            if (a1 > a2) {
                return true;
            }
            if (a1 < a2) {
                return false;
            }
        }
        return false;
    }

    public static boolean isNeedToUpgradeFW01(String ver) {
        // Same comparison, but against mLatestFwVer01.
        for (int i = 0; i < 4; i++) {
            int a1 = valueOfFwVer(mLatestFwVer01, i);
            int a2 = valueOfFwVer(ver, i);
            if (a1 > a2) {
                return true;
            }
            if (a1 < a2) {
                return false;
            }
        }
        return false;
    }

    public static void init() {
        // Each list is created only if it is null, so calling this again keeps existing entries.
        if (mListOfDevice == null) {
            mListOfDevice = new LinkedList<>();
        }
        if (mListOfAp == null) {
            mListOfAp = new LinkedList<>();
        }
    }

    // =================================apMethod=============================================================//

    public static void apRemoveAll() {
        if (mListOfAp != null) {
            mListOfAp.clear();
        }
    }

    public static int apCount() {
        return mListOfAp.size();
    }

    public static AP getAp(int index) {
        return mListOfAp.get(index);
    }

    public static void apAdd(AP other) {
        // An entry with the same bssid, ignoring case, is updated in place and keeps its position;
        // only a bssid not yet in the list is appended.
        for (AP ap : mListOfAp) {
            if (ap.bssid.equalsIgnoreCase(other.bssid)) {
                ap.ssid = other.ssid;
                ap.encrypt = other.encrypt;
                ap.wpa_cipher = other.wpa_cipher;
                ap.wpa2_cipher = other.wpa2_cipher;
                ap.rssi = other.rssi;
                return;
            }
        }
        mListOfAp.add(other);
    }

    // 解析ap列表
    public static void apListParser(String packet_body) {
        for (int i = 0; ; i++) {
            // 獲取每個 AP 的相關 XML元素
            String s;
            // Indices are read from 0 upward and the loop stops at the first missing ap<i> tag, so
            // a gap ends parsing even if higher tags exist.
            s = new XML(packet_body).getVal(String.format(Locale.getDefault(), "ap%d", i));

            if (s == null) {
                break;
            }

            // The limit of 6 keeps any commas in the trailing ssid inside the last part. The first
            // five fields are bssid, encrypt, wpa_cipher, wpa2_cipher and rssi, in that order.
            String[] parts = s.split(",", 6);
            int parts_len = parts.length;

            AP ap = new AP();
            ap.bssid = parts[0];
            ap.encrypt = parts[1];
            ap.wpa_cipher = parts[2];
            ap.wpa2_cipher = parts[3];
            ap.rssi = parts[4];

            // The ssid is the text after the fifth comma, commas and all, or "" when empty.
            // "a,b,c,d,-50,Home" gives offset 2+2+2+2+4 = 12, so the ssid is "Home".
            int offset = 0;
            for (int j = 0; j < parts_len - 1; j++) {
                offset += parts[j].length() + 1;
            }
            ap.ssid = s.substring(offset);
            apAdd(ap);
        }
    }

    // =================================deviceMethod=============================================================//
    public static void deviceRemoveAll() {
        if (mListOfDevice != null) {
            mListOfDevice.clear();
        }
    }

    public static int deviceCount() {
        return mListOfDevice.size();
    }

    public static Device getDevice(int index) {
        // An empty or uncreated list returns a new blank Device instead of throwing; an index out
        // of range on a non-empty list still throws.
        if (mListOfDevice == null || mListOfDevice.size() == 0) {
            return new Device();
        }

        return mListOfDevice.get(index);
    }

    public static Device getDeviceByHwid(String hwid) {
        // Returns the first match, ignoring case, or null; hwid must not be null.
        for (Device d : mListOfDevice) {
            if (hwid.equalsIgnoreCase(d.getHwid())) {
                return d;
            }
        }
        return null;
    }

    public static void deviceAdd(Device other) {
        for (Device device : mListOfDevice) {
            // Copies fwver, name, ip, pcau, model, vendor, group, pair and ssid into the stored
            // entry, which keeps its position. feature and the other fields keep their stored
            // values.
            if (device.getHwid().equalsIgnoreCase(other.getHwid())) {

                device.setFwver(other.getFwver());
                device.setName(other.getName());
                device.setIp(other.getIp());
                device.setPcau(other.getPcau());
                device.setModel(other.getModel());
                device.setVendor(other.getVendor());
                device.setGroup(other.getGroup());
                device.setPair(other.getPair());
                device.setSsid(other.getSsid());
                return;
            }
        }
        // 加入设备表末尾
        mListOfDevice.add(other);
    }

    /**
     * 根据设备名字按递增顺序排序mListOfDevice
     */
    public static void deviceSort() {
        Collections.sort(mListOfDevice, new Comparator<Device>() {
            @Override
            public int compare(Device o1, Device o2) {
                // Collections.sort is stable, so devices whose names the collator treats as equal
                // keep their discovery order.
                Collator collator = Collator.getInstance();// 创建一个Collator实例
                return collator.compare(o1.getName(), o2.getName());// 排序基于当前语言
            }
        });
    }

    /**
     * 查找设备特征
     */
    public static boolean deviceHasFeature(Device device, int feature) {

        // A device that never reported a feature counts as having every feature.
        if (device.getFeature() == null) {
            return true;
        }
        // feature is decimal text: 24 is 0x18, so it has both FEATURE_GROUP (0x8) and
        // FEATURE_STEREO_PAIR (0x10), while 8 has only the group bit.
        return (Integer.parseInt(device.getFeature()) & feature) != 0;
    }

    public static boolean isHexChar(char c) {
        return "0123456789abcdefABCDEF".indexOf(c) >= 0;
    }

    public static boolean isHexStr(String s) {
        // An empty string returns true.
        for (int i = 0; i < s.length(); i++) {
            if (!isHexChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidWepKey(String key) {
        int key_len = key.length();
        // Accepts 5 or 13 characters of any kind, or 10 or 26 hex digits, which are the text and
        // hex forms of 40-bit and 104-bit WEP keys.
        switch (key_len) {
            case 5:
            case 13:
                return true;
            case 10:
            case 26:
                return isHexStr(key);
        }

        return false;
    }

    public static boolean isValidWpaKey(String key) {
        int key_len = key.length();

        // 8 ≤ LPsk ≤ 63
        if (key_len >= 8 && key_len < 64) {
            return true;
        } else if (key_len == 64) {
            // Exactly 64 characters are accepted only as hex digits, the form of a raw 256-bit
            // pre-shared key.
            return isHexStr(key);
        }
        return false;
    }

    public static boolean isValidSsid(String key) {
        int ssid_len = key.length();
        // The length counts UTF-16 chars, not encoded bytes.
        if (ssid_len > 0 && ssid_len <= 32) {
            return true;
        }
        return false;
    }

}

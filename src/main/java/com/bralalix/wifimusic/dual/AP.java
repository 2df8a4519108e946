/*
 * Mutable record of one access point, filled by DataController.apListParser.
 */
package com.bralalix.wifimusic.dual;

public class AP {
    public String bssid;
    public String ssid;
    public String encrypt;
    public String wpa_cipher;
    public String wpa2_cipher;
    public String rssi;

}

/*
 * Constant vendor and model name strings plus four base URLs, each ending in a slash so that a
 * file name can be appended to it.
 */
package com.bralalix.wifimusic.dual;

public class CFG {

    public static final String VENDOR = "GGMM";
    public static final String MODEL = "GGMM_M4";
    public static final String MODEL01 = "GGMM_M4_V2";
    public static final String SERVER_URL = "http://www.vendor.example/assets/download/firmware/m/m4/";
    public static final String SERVER_UR01 = "http://www.vendor.example/assets/download/firmware/m/m4_v2/";

    public static final String FW_URL_1 = "http://dl.vendor.example/assets/download/firmware/m/m4/";
    public static final String FW_URL_2 = "http://dl.vendor.example/assets/download/firmware/m/m4_v2/";
}

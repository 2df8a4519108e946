/*
 * Bit masks that deviceHasFeature tests against a device's decimal feature number.
 */
package com.bralalix.wifimusic.dual;

/**
 * 设备特征
 *
 */

public class FEATURE {
    public static final int FEATURE_STEREO_PAIR = 0x10;
    public static final int FEATURE_GROUP = 0x8;

}

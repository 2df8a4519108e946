/*
 * A Robolectric shadow of the hidden ApplicationPackageManager class that returns a fixed name
 * from getSdkSandboxPackageName. It applies only where a test's Robolectric configuration lists
 * it.
 */
package com.bralalix.wifimusic;

import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Answers the SDK-sandbox lookup that Android 15 makes when an ActivityGroup starts a child. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSandboxPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected String getSdkSandboxPackageName() {
        return "com.android.sdksandbox";
    }
}

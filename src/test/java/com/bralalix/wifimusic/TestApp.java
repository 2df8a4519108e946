/*
 * After App's own start-up, writes the application's base context into the current
 * ActivityThread's private mSystemContext field by reflection.
 */
package com.bralalix.wifimusic;

import android.app.ActivityThread;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's stand-in for App (found by its "Test" prefix) in runs and tests. Android 15 reads
 * the activity thread's system context when a LocalActivityManager starts a child activity, which
 * Robolectric leaves unset; the app's ActivityGroups need it.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        // The field is set by name through reflection, so the string must match the platform's
        // private field exactly.
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", getBaseContext());
    }
}

/*
 * Collects activities in one shared list. Both methods lock on the instance, so registration and
 * exit never interleave.
 */
package com.bralalix.wifimusic.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the registered activities so that exit() can finish them all; the process stays alive. */
public class ExitApplication {
	private static final ExitApplication instance = new ExitApplication();
	private final List<Activity> activities = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static ExitApplication getInstanse() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops every reference, so a later exit sees only newly added activities.
		activities.clear();
	}
}

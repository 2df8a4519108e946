/*
 * Callback that receives an action's name and whether it succeeded.
 */
package com.android.unc;

public interface UMusicActionResponseListener {
	void performActionResponse(String actionName, boolean success);
}

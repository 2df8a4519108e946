/*
 * Callback told when a UPnP device is added, removed or updated.
 */
package com.android.unc;

import org.cybergarage.upnp.Device;

public interface UMusicDeviceChangeListener {
	void deviceAdded(Device dev);

	void deviceRemoved(Device dev);
    void deviceUpdated(Device dev);
}

// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}

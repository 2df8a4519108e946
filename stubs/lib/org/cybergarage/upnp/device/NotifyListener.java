// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface NotifyListener {
    void deviceNotifyReceived(SSDPPacket ssdpPacket);
}

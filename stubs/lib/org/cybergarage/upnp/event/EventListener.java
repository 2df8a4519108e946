// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}

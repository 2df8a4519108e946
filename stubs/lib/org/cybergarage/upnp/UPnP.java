// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UPnP {
    public static final int USE_ONLY_IPV6_ADDR = 1;
    public static final int USE_LOOPBACK_ADDR = 2;
    public static final int USE_ONLY_IPV4_ADDR = 9;
    /** Names the one address SSDP and the media server use; without it, the Wi-Fi IPv4 address. */
    public static final String INTERFACE_PROPERTY = "upnp.interface";

    private static final Set<Integer> enabled = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * This stub only records the flag, and only USE_LOOPBACK_ADDR is read back, in
     * getInterfaceAddress. In CyberLink, setEnable switches the matching HostInterface address
     * filters, such as IPv6-only.
     */
    public static void setEnable(int value) {
        enabled.add(value);
    }

    public static void setDisable(int value) {
        enabled.remove(value);
    }

    public static boolean isEnabled(int value) {
        return enabled.contains(value);
    }

    /** The address to send, listen and serve on, or null when there is none. */
    public static InetAddress getInterfaceAddress() {
        try {
            String name = System.getProperty(INTERFACE_PROPERTY);
            if (name != null)
                return InetAddress.getByName(name);
            InetAddress found = null;
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp())
                    continue;
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && (!a.isLoopbackAddress() || isEnabled(USE_LOOPBACK_ADDR))) {
                        if (ni.getName().startsWith("wlan"))
                            return a;
                        if (found == null)
                            found = a;
                    }
                }
            }
            return found;
        } catch (Exception e) {
            return null;
        }
    }
}

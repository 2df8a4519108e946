// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** One SSDP datagram: a NOTIFY, an M-SEARCH or a search response. */
public class SSDPPacket {
    private final String firstLine;
    private final Map<String, String> headers = new HashMap<String, String>();

    public SSDPPacket(DatagramPacket packet) {
        String[] lines = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8).split("\r?\n");
        firstLine = lines[0];
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0)
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
    }

    public String getHeader(String name) {
        return headers.get(name.toUpperCase(Locale.ROOT));
    }

    public boolean isNotify() {
        return firstLine.startsWith("NOTIFY");
    }

    public boolean isByeBye() {
        return "ssdp:byebye".equals(getHeader("NTS"));
    }

    public String getLocation() {
        return getHeader("LOCATION");
    }

    /** The device's UDN: the USN up to its "::". */
    public String getUDN() {
        String usn = getHeader("USN");
        return usn == null ? null : usn.split("::")[0];
    }
}

// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A UPnP device read from its description; the same device is the one with the same UDN. */
public class Device {
    private final String friendlyName;
    private final String udn;
    private final String deviceType;
    /** serviceType, absolute controlURL, absolute eventSubURL of each service. */
    private final List<String[]> services = new ArrayList<String[]>();

    public Device(String location, InputStream description) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(description);
        Element root = doc.getDocumentElement();
        friendlyName = text(root, "friendlyName");
        udn = text(root, "UDN");
        deviceType = text(root, "deviceType");
        String base = text(root, "URLBase");
        URL baseUrl = new URL(base != null ? base : location);
        NodeList list = root.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < list.getLength(); i++) {
            Element s = (Element) list.item(i);
            services.add(new String[]{text(s, "serviceType"),
                    resolve(baseUrl, text(s, "controlURL")), resolve(baseUrl, text(s, "eventSubURL"))});
        }
    }

    /**
     * Control and event URLs are kept here already resolved against URLBase or else the
     * description's location. In CyberLink, Service.getControlURL and getEventSubURL return the
     * element text as written, which may be relative.
     */
    private static String resolve(URL base, String url) throws Exception {
        return url == null ? null : new URL(base, url).toString();
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /** The full serviceType of the service named e.g. "AVTransport", or null. */
    public String getServiceType(String name) {
        String[] s = service(name);
        return s == null ? null : s[0];
    }

    public String getControlURL(String name) {
        String[] s = service(name);
        return s == null ? null : s[1];
    }

    public String getEventSubURL(String name) {
        String[] s = service(name);
        return s == null ? null : s[2];
    }

    private String[] service(String name) {
        for (String[] s : services) {
            if (s[0] != null && s[0].contains(":" + name + ":"))
                return s;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Device && udn != null && udn.equals(((Device) o).udn);
    }

    @Override
    public int hashCode() {
        return udn == null ? 0 : udn.hashCode();
    }
}

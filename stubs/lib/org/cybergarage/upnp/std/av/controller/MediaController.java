// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp.std.av.controller;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.cybergarage.xml.XML;

/** A control point: SSDP discovery on the UPnP address, and SOAP actions on a renderer's services. */
public class MediaController {
    private static final String SSDP_ADDRESS = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private final List<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();
    /** UDNs being fetched or known. */
    private final Set<String> seen = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private MediaServer mediaServer;
    /** Listens for NOTIFY on port 1900. */
    private MulticastSocket notifySocket;
    /** Sends M-SEARCH and receives the answers. */
    private MulticastSocket searchSocket;

    /** Opens the sockets once and sends an M-SEARCH for renderers each time. */
    public synchronized boolean start() {
        InetAddress address = UPnP.getInterfaceAddress();
        if (address == null)
            return false;
        try {
            InetAddress group = InetAddress.getByName(SSDP_ADDRESS);
            if (searchSocket == null) {
                notifySocket = new MulticastSocket(null);
                notifySocket.setReuseAddress(true);
                notifySocket.bind(new InetSocketAddress(SSDP_PORT));
                notifySocket.setInterface(address);
                notifySocket.joinGroup(new InetSocketAddress(group, SSDP_PORT), NetworkInterface.getByInetAddress(address));
                searchSocket = new MulticastSocket(new InetSocketAddress(address, 0));
                searchSocket.setInterface(address);
                listen(notifySocket);
                listen(searchSocket);
            }
            byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDRESS + ":" + SSDP_PORT
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: " + MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            searchSocket.send(new DatagramPacket(search, search.length, group, SSDP_PORT));
            return true;
        } catch (Exception e) {
            stop();
            return false;
        }
    }

    public synchronized boolean stop() {
        if (notifySocket != null)
            notifySocket.close();
        if (searchSocket != null)
            searchSocket.close();
        notifySocket = null;
        searchSocket = null;
        seen.clear();
        devices.clear();
        return true;
    }

    private void listen(final MulticastSocket socket) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    received(new SSDPPacket(packet));
                } catch (Exception ignored) {
                }
            }
        }, "SSDP");
        t.setDaemon(true);
        t.start();
    }

    private void received(SSDPPacket packet) {
        if (packet.isNotify()) {
            for (NotifyListener l : notifyListeners)
                l.deviceNotifyReceived(packet);
        }
        String udn = packet.getUDN();
        if (udn == null)
            return;
        if (packet.isByeBye()) {
            seen.remove(udn);
            Device dev = devices.remove(udn);
            if (dev != null) {
                for (DeviceChangeListener l : deviceChangeListeners)
                    l.deviceRemoved(dev);
            }
            return;
        }
        if (packet.getLocation() == null || !seen.add(udn))
            return;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(packet.getLocation()).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            Device dev;
            try (InputStream in = c.getInputStream()) {
                dev = new Device(packet.getLocation(), in);
            }
            devices.put(udn, dev);
            for (DeviceChangeListener l : deviceChangeListeners)
                l.deviceAdded(dev);
        } catch (Exception e) {
            seen.remove(udn);
        }
    }

    public void setMediaServer(MediaServer server) {
        mediaServer = server;
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.add(listener);
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        notifyListeners.add(listener);
    }

    /** A path on the phone becomes a URL on the MediaServer; a full URL stays as it is. */
    private String absolute(String url) {
        if (url.startsWith("http") || mediaServer == null)
            return url;
        return mediaServer.getBaseURL() + (url.startsWith("/") ? "" : "/") + url;
    }

    public boolean play(Device dev) {
        return soapAction(dev, "AVTransport", null, "Play", "InstanceID", "0", "Speed", "1") != null;
    }

    /** SetAVTransportURI, the metadata's remaining %s filled with the URL, then Play. */
    public boolean play(Device dev, String url, String metaData) {
        String uri = absolute(url);
        return soapAction(dev, "AVTransport", null, "SetAVTransportURI", "InstanceID", "0", "CurrentURI", uri,
                "CurrentURIMetaData", metaData.replace("%s", XML.escape(uri))) != null && play(dev);
    }

    public boolean playRadio(Device dev, String url, String metaData) {
        return play(dev, url, metaData);
    }

    public boolean stop(Device dev) {
        return soapAction(dev, "AVTransport", null, "Stop", "InstanceID", "0") != null;
    }

    public boolean pause(Device dev) {
        return soapAction(dev, "AVTransport", null, "Pause", "InstanceID", "0") != null;
    }

    public boolean seek(Device dev, String target) {
        return soapAction(dev, "AVTransport", null, "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", target) != null;
    }

    public boolean next(Device dev) {
        return soapAction(dev, "AVTransport", null, "Next", "InstanceID", "0") != null;
    }

    public boolean previous(Device dev) {
        return soapAction(dev, "AVTransport", null, "Previous", "InstanceID", "0") != null;
    }

    public boolean setNextAVTransportURI(Device dev, String url) {
        return soapAction(dev, "AVTransport", null, "SetNextAVTransportURI", "InstanceID", "0",
                "NextURI", absolute(url), "NextURIMetaData", "") != null;
    }

    public boolean getMediaInfo(Device dev) {
        return soapAction(dev, "AVTransport", null, "GetMediaInfo", "InstanceID", "0") != null;
    }

    /** The renderer's Sink protocols, or null. */
    public String GetProtocolInfo(Device dev) {
        return value(soapAction(dev, "ConnectionManager", null, "GetProtocolInfo"), "Sink");
    }

    public String queryStateVariableByName(Device dev, String name) {
        return value(soapAction(dev, "AVTransport", "urn:schemas-upnp-org:control-1-0", "QueryStateVariable", "varName", name), "return");
    }

    /** The Master volume, or -1 when it cannot be read. */
    public int getVolume(Device dev) {
        String v = value(soapAction(dev, "RenderingControl", null, "GetVolume", "InstanceID", "0", "Channel", "Master"), "CurrentVolume");
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean setVolume(Device dev, int volume) {
        return soapAction(dev, "RenderingControl", null, "SetVolume", "InstanceID", "0", "Channel", "Master",
                "DesiredVolume", String.valueOf(volume)) != null;
    }

    public boolean getTransportInfo(Device dev) {
        return false; // AVTransport/RenderingControl actions come with the DLNA issue
    }

    public void getPositionInfo(Device dev, Context context) {
        // AVTransport/RenderingControl actions come with the DLNA issue
    }

    public boolean unsubscribe(Device dev) {
        return false; // GENA subscriptions come with the DLNA issue
    }

    public boolean renewSubscriberService(Device dev, long timeout) {
        return false; // GENA subscriptions come with the DLNA issue
    }

    /**
     * Posts one action to the named service's controlURL; ns is the action's namespace when it is not the
     * serviceType. Returns the response body, or null when the device lacks the service or the action fails.
     */
    private String soapAction(Device dev, String service, String ns, String action, String... args) {
        try {
            if (ns == null)
                ns = dev.getServiceType(service);
            StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + ns + "\">");
            for (int i = 0; i + 1 < args.length; i += 2)
                body.append('<').append(args[i]).append('>').append(XML.escape(args[i + 1])).append("</").append(args[i]).append('>');
            body.append("</u:").append(action).append("></s:Body></s:Envelope>");
            HttpURLConnection c = (HttpURLConnection) new URL(dev.getControlURL(service)).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            c.setRequestProperty("SOAPACTION", "\"" + ns + "#" + action + "\"");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; )
                    response.write(buf, 0, n);
            }
            return response.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The text of a response argument, or null. */
    private static String value(String response, String name) {
        if (response == null)
            return null;
        int start = response.indexOf("<" + name + ">");
        int end = response.indexOf("</" + name + ">");
        return start < 0 || end < start ? null : XML.unescape(response.substring(start + name.length() + 2, end));
    }
}

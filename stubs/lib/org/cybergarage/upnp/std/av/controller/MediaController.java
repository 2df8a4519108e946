// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp.std.av.controller;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.upnp.std.av.server.MediaServer;
import org.cybergarage.xml.XML;

/** A control point: SSDP discovery on the UPnP address, SOAP actions on a renderer's services and GENA events. */
public class MediaController {
    private static final String SSDP_ADDRESS = "239.255.255.250";
    private static final int SSDP_PORT = 1900;
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private final CopyOnWriteArrayList<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private final CopyOnWriteArrayList<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private final CopyOnWriteArrayList<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();
    /** UDNs being fetched or known. */
    private final Set<String> seen = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private MediaServer mediaServer;
    /** Listens for NOTIFY on port 1900. */
    private MulticastSocket notifySocket;
    /** Sends M-SEARCH and receives the answers. */
    private MulticastSocket searchSocket;
    private static final String[] EVENTED = {"AVTransport", "RenderingControl"};
    /** The GENA callback server, started by the first subscription. */
    private ServerSocket eventServer;
    /** The SID of each subscribed eventSubURL. */
    private final Map<String, String> subscriptions = new ConcurrentHashMap<String, String>();

    /** Opens the sockets once and sends an M-SEARCH for renderers each time. */
    public synchronized boolean start() {
        // Opens the sockets on the single address from UPnP.getInterfaceAddress, searches only for
        // MediaRenderer:1, and opens no event server until the first subscription. CyberLink's
        // ControlPoint.start, which MediaController inherits there, searches for upnp:rootdevice
        // and opens its HTTP event server at once.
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
        // Closes the sockets and drops every SID without sending UNSUBSCRIBE. CyberLink's
        // ControlPoint.stop unsubscribes before it closes its sockets.
        if (notifySocket != null)
            notifySocket.close();
        if (searchSocket != null)
            searchSocket.close();
        if (eventServer != null)
            try {
                eventServer.close();
            } catch (IOException ignored) {
            }
        notifySocket = null;
        searchSocket = null;
        eventServer = null;
        subscriptions.clear();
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
        deviceChangeListeners.addIfAbsent(listener);
    }

    public void addEventListener(EventListener listener) {
        eventListeners.addIfAbsent(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        notifyListeners.addIfAbsent(listener);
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

    /** True while the renderer holds no playing or paused track (STOPPED, NO_MEDIA_PRESENT), so the caller sends it again. */
    public boolean getTransportInfo(Device dev) {
        String state = value(soapAction(dev, "AVTransport", null, "GetTransportInfo", "InstanceID", "0"), "CurrentTransportState");
        return "STOPPED".equals(state) || "NO_MEDIA_PRESENT".equals(state);
    }

    /** Sends the app's progress and dlnacompletion broadcasts with the renderer's RelTime as position, in ms. */
    public void getPositionInfo(Device dev, Context context) {
        String time = value(soapAction(dev, "AVTransport", null, "GetPositionInfo", "InstanceID", "0"), "RelTime");
        if (time == null)
            return;
        int position = 0;
        try {
            String[] hms = time.split(":");
            position = (int) ((Integer.parseInt(hms[0].trim()) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2])) * 1000);
        } catch (Exception ignored) {
            // NOT_IMPLEMENTED
        }
        context.sendBroadcast(new Intent("com.bralalix.wifimusic.views.progress").putExtra("position", position));
        context.sendBroadcast(new Intent("com.bralalix.wifimusic.views.dlnacompletion").putExtra("position", position));
    }

    /** GENA UNSUBSCRIBE from each service this controller subscribed to on the device. */
    public boolean unsubscribe(Device dev) {
        boolean ok = false;
        for (String service : EVENTED) {
            String url = dev.getEventSubURL(service);
            String sid = url == null ? null : subscriptions.remove(url);
            if (sid != null && gena("UNSUBSCRIBE", url, "SID: " + sid) != null)
                ok = true;
        }
        return ok;
    }

    /** GENA SUBSCRIBE to the device's AVTransport and RenderingControl, or renews by SID; timeout in s, -1 infinite. */
    public boolean renewSubscriberService(Device dev, long timeout) {
        boolean ok = false;
        String t = "TIMEOUT: Second-" + (timeout < 0 ? "infinite" : String.valueOf(timeout));
        for (String service : EVENTED) {
            String url = dev.getEventSubURL(service);
            if (url == null)
                continue;
            String sid = subscriptions.get(url);
            if (sid != null)
                sid = gena("SUBSCRIBE", url, "SID: " + sid, t);
            try {
                if (sid == null)
                    sid = gena("SUBSCRIBE", url, "CALLBACK: <" + callbackURL() + ">", "NT: upnp:event", t);
            } catch (IOException e) {
                return false;
            }
            if (sid != null) {
                subscriptions.put(url, sid);
                ok = true;
            }
        }
        return ok;
    }

    /** Starts the event server once; NOTIFY requests to it reach the EventListeners. */
    private synchronized String callbackURL() throws IOException {
        if (eventServer == null) {
            final ServerSocket server = new ServerSocket(0, 50, UPnP.getInterfaceAddress());
            eventServer = server;
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket c = server.accept()) {
                        notified(c);
                    } catch (Exception ignored) {
                    }
                }
            }, "GENA");
            t.setDaemon(true);
            t.start();
        }
        return "http://" + eventServer.getInetAddress().getHostAddress() + ":" + eventServer.getLocalPort() + "/";
    }

    /** Answers one NOTIFY and hands each property of its property set (e.g. LastChange) to the EventListeners. */
    private void notified(Socket c) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
        in.readLine();
        String sid = null;
        long seq = 0;
        char[] body = new char[0];
        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
            String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toUpperCase(Locale.ROOT), v = h.substring(h.indexOf(':') + 1).trim();
            if (name.equals("SID"))
                sid = v;
            else if (name.equals("SEQ"))
                seq = Long.parseLong(v);
            else if (name.equals("CONTENT-LENGTH"))
                body = new char[Integer.parseInt(v)];
        }
        for (int n = 0, r; n < body.length && (r = in.read(body, n, body.length - n)) > 0; n += r) ;
        c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        String xml = new String(new String(body).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<(?:\\w+:)?property>\\s*<(\\w+)[^>]*>(.*?)</\\1>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            for (EventListener l : eventListeners)
                l.eventNotifyReceived(sid, seq, m.group(1), XML.unescape(m.group(2)));
        }
    }

    /** Sends one GENA request; returns the answer's SID ("" without one), or null unless it answered 200. */
    private static String gena(String method, String url, String... headers) {
        try (Socket s = new Socket()) {
            URL u = new URL(url);
            s.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 3000);
            s.setSoTimeout(5000);
            StringBuilder request = new StringBuilder(method + " " + u.getFile() + " HTTP/1.1\r\nHOST: " + u.getAuthority() + "\r\n");
            for (String h : headers)
                request.append(h).append("\r\n");
            s.getOutputStream().write(request.append("Content-Length: 0\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] status = String.valueOf(in.readLine()).split(" ");
            String sid = "";
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                if (h.toUpperCase(Locale.ROOT).startsWith("SID:"))
                    sid = h.substring(4).trim();
            }
            return status.length > 1 && status[1].equals("200") ? sid : null;
        } catch (Exception e) {
            return null;
        }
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

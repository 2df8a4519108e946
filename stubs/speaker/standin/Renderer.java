package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cybergarage.xml.XML;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a speaker's DLNA renderer, used by runs and tests only (a renderer is not rebuilt).
 * It answers M-SEARCH for a MediaRenderer on the upnp.interface address, serves its description
 * (friendlyName = name) at http://ip:port/ and answers AVTransport and RenderingControl: it keeps
 * the transport state, URI, volume and a position that advances while PLAYING. SetAVTransportURI
 * fetches the URL (a wrong one fails) and takes the track's duration from the metadata.
 */
public class Renderer {
    private static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String SERVICE = "urn:schemas-upnp-org:service:";
    public final String ip, name, udn = "uuid:" + UUID.randomUUID();
    public volatile String uri;
    public volatile int volume = 30;
    /** ms, from the metadata. */
    public volatile long duration;
    /** ms; the position at since, to which the time since is added while PLAYING. */
    private long position, since;
    private String state = "NO_MEDIA_PRESENT";
    private MulticastSocket ssdp;
    private HttpServer http;

    public Renderer(String ip, String name) {
        this.ip = ip;
        this.name = name;
    }

    public Renderer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(ip, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        InetAddress lo = InetAddress.getByName(System.getProperty("upnp.interface"));
        ssdp = new MulticastSocket(null);
        ssdp.setReuseAddress(true);
        ssdp.bind(new InetSocketAddress(1900));
        ssdp.setNetworkInterface(NetworkInterface.getByInetAddress(lo));
        ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 1900), NetworkInterface.getByInetAddress(lo));
        Thread t = new Thread(this::search, "renderer " + name);
        t.setDaemon(true);
        t.start();
        return this;
    }

    /** Says ssdp:byebye, as a device going off does, and stops. */
    public void stop() throws IOException {
        if (ssdp.isClosed()) return;
        send("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + TYPE + "\r\nNTS: ssdp:byebye\r\nUSN: " + udn + "::" + TYPE,
                new InetSocketAddress("239.255.255.250", 1900));
        ssdp.close();
        http.stop(0);
    }

    private void send(String message, SocketAddress to) throws IOException {
        byte[] b = (message + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        ssdp.send(new DatagramPacket(b, b.length, to));
    }

    private void search() {
        byte[] buf = new byte[2048];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                ssdp.receive(p);
                String m = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
                // Answers at once, without EXT or SERVER headers, and never sends ssdp:alive. A
                // UPnP device instead waits up to MX seconds before answering and announces itself
                // from time to time.
                if (m.startsWith("M-SEARCH") && (m.contains(TYPE) || m.contains("ssdp:all")))
                    send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + TYPE + "\r\nUSN: " + udn + "::" + TYPE
                            + "\r\nLOCATION: http://" + ip + ":" + http.getAddress().getPort() + "/", p.getSocketAddress());
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    public synchronized String state() {
        position();
        return state;
    }

    /** ms; at the end of the track the renderer stops. */
    public synchronized long position() {
        if (state.equals("PLAYING")) {
            long now = System.currentTimeMillis();
            position += now - since;
            since = now;
            if (duration > 0 && position >= duration) {
                state = "STOPPED";
                position = 0;
            }
        }
        return position;
    }

    private void handle(HttpExchange ex) throws IOException {
        String body;
        int code = 200;
        if (ex.getRequestMethod().equals("GET")) {
            // Any GET gets this description. It lacks the specVersion and each service's SCPDURL
            // that a UPnP description carries, so no SCPD is served.
            body = "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><deviceType>" + TYPE + "</deviceType><friendlyName>"
                    + XML.escape(name) + "</friendlyName><UDN>" + udn + "</UDN><serviceList>"
                    + service("AVTransport") + service("RenderingControl") + "</serviceList></device></root>";
        } else {
            String soap = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String action = ex.getRequestHeaders().getFirst("SOAPACTION").replaceAll(".*#|\"", "");
            Map<String, String> in = new HashMap<>();
            Matcher m = Pattern.compile("<(\\w+)>([^<]*)</\\1>").matcher(soap);
            while (m.find())
                in.put(m.group(1), XML.unescape(m.group(2)));
            String out = answer(action, in);
            if (out == null)
                code = 500;
            String type = ex.getRequestURI().getPath().substring(1);
            body = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + (out == null ? "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring></s:Fault>"
                    : "<u:" + action + "Response xmlns:u=\"" + SERVICE + type + ":1\">" + out + "</u:" + action + "Response>")
                    + "</s:Body></s:Envelope>";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static String service(String type) {
        return "<service><serviceType>" + SERVICE + type + ":1</serviceType><serviceId>urn:upnp-org:serviceId:" + type
                + "</serviceId><controlURL>/" + type + "</controlURL><eventSubURL>/" + type + "/event</eventSubURL></service>";
    }

    /** The action's out arguments, or null for a fault. */
    private synchronized String answer(String action, Map<String, String> in) {
        position();
        // InstanceID is never read, so every instance shares this one transport.
        switch (action) {
            case "SetAVTransportURI":
                if (!fetch(in.get("CurrentURI")))
                    return null;
                uri = in.get("CurrentURI");
                Matcher d = Pattern.compile("duration=\"([^\"]+)\"").matcher(in.get("CurrentURIMetaData"));
                duration = d.find() ? millis(d.group(1)) : 0;
                state = "STOPPED";
                position = 0;
                return "";
            case "Play":
                if (uri == null)
                    return null;
                state = "PLAYING";
                since = System.currentTimeMillis();
                return "";
            // Pause is taken in any state, even NO_MEDIA_PRESENT, where a UPnP renderer answers
            // error 701.
            case "Pause":
                state = "PAUSED_PLAYBACK";
                return "";
            case "Stop":
                state = "STOPPED";
                position = 0;
                return "";
            case "Seek":
                // Unit is ignored and Target is always read as H:MM:SS, so 0:01:30.5 gives 90500.
                // UPnP Seek also takes other units, such as track numbers.
                position = millis(in.get("Target"));
                return "";
            case "GetTransportInfo":
                return "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
            case "GetPositionInfo":
                return "<Track>1</Track><TrackDuration>" + time(duration) + "</TrackDuration><TrackURI>" + XML.escape(String.valueOf(uri))
                        + "</TrackURI><RelTime>" + time(position) + "</RelTime><AbsTime>" + time(position) + "</AbsTime>";
            case "GetVolume":
                // Channel is ignored: one volume serves every channel.
                return "<CurrentVolume>" + volume + "</CurrentVolume>";
            case "SetVolume":
                volume = Integer.parseInt(in.get("DesiredVolume"));
                return "";
            default:
                return null;
        }
    }

    /** Reads the whole media file from the phone, as a renderer buffers it. */
    private static boolean fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream s = c.getInputStream()) {
                s.readAllBytes();
            }
            return c.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    private static long millis(String hms) {
        String[] p = hms.split(":");
        return (long) ((Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Double.parseDouble(p[2])) * 1000);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}

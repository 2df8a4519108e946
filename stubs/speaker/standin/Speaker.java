package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's Wi-Fi speaker, used by runs and tests only (a speaker is a device and is
 * not rebuilt). It answers the app's DISCOVER broadcast on UDP 49807 from its own loopback address
 * with a RESPONSE built from its fields; a null field leaves its line out. Several can run at once.
 * Its web pages answer at http://ip/ (port 80), each a Page that reads the request's form and may
 * change the fields, so the next RESPONSE tells of it.
 */
public class Speaker {
    public static final int PORT = 49807;

    public final String ip;
    public volatile String name, hwid, model, fwver, vendor = "GGMM", group, pair, feature;

    /** Answers a request to one path, given its query and form fields. */
    public interface Page {
        String answer(Map<String, String> form) throws IOException;
    }

    public final Map<String, Page> pages = new ConcurrentHashMap<>();
    /** What formAppSave was last told: its own hotspot (wlan_mode 0) and the network to join (1). */
    public volatile String hotspotSsid, hotspotPsk, joinSsid, joinEncrypt, joinKey;
    /** The networks its scan finds, each "BSSID,ENCRYPT,WPA_CIPHER,WPA2_CIPHER,RSSI,SSID"; scans counts startscan. */
    public final List<String> aps = new CopyOnWriteArrayList<>(List.of("00:E0:4C:81:01:01,no,none,none,2,Lee & Kim 5G",
            "00:E0:4C:81:01:02,WPA2PSK,none,aes,1,HomeNet", "00:E0:4C:81:01:03,WPAPSK,tkip,none,0,Office"));
    public volatile int scans;
    private DatagramSocket in, out;
    private HttpServer http;

    public Speaker(String ip, String name, String hwid, String model, String fwver) {
        this.ip = ip;
        this.name = name;
        this.hwid = hwid;
        this.model = model;
        this.fwver = fwver;
        pages.put("/boafrm/formAppSave", this::appSave);
        pages.put("/startscan.txt", f -> { scans++; return "OK"; });
        pages.put("/scan_status.txt", f -> "scan_done=1");
        pages.put("/aplist.xml", this::apList);
        pages.put("/config.xml", f -> "<def_ssid>" + (hotspotSsid != null ? hotspotSsid
                : model + "_" + hwid.substring(hwid.length() - 4)) + "</def_ssid>");
        pages.put("/boafrm/formGroup", this::group);
        pages.put("/boafrm/formUpgradeURL", this::upgradeUrl);
    }

    public Speaker start() throws IOException {
        // Every instance binds the loopback broadcast address with reuse, so each one gets the DISCOVER.
        in = new DatagramSocket(null);
        in.setReuseAddress(true);
        in.bind(new InetSocketAddress("127.255.255.255", PORT));
        out = new DatagramSocket(new InetSocketAddress(ip, 0));
        Thread t = new Thread(this::serve, "speaker " + ip);
        t.setDaemon(true);
        t.start();
        http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        in.close();
        out.close();
        http.stop(0);
    }

    /** Serves one request, from its own server or from Outside for a fixed address. */
    public void handle(HttpExchange ex) throws IOException {
        Page page = pages.get(ex.getRequestURI().getPath());
        byte[] body = page == null ? null : page.answer(form(ex)).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(page == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String b = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : ((q == null ? "" : q) + "&" + b).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private void serve() {
        byte[] buf = new byte[2048];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                in.receive(p);
                if (new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).startsWith("DISCOVER\r\n")) {
                    byte[] r = response().getBytes(StandardCharsets.UTF_8);
                    out.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    private String response() {
        StringBuilder sb = new StringBuilder("RESPONSE\r\n");
        line(sb, "FWVER", fwver);
        line(sb, "NAME", name);
        line(sb, "HWID", hwid);
        line(sb, "MODEL", model);
        line(sb, "VENDOR", vendor);
        line(sb, "GROUP", group);
        line(sb, "PAIR", pair);
        line(sb, "FEATURE", feature);
        return sb.toString();
    }

    private static void line(StringBuilder sb, String key, String value) {
        if (value != null) {
            sb.append(key).append(':').append(value).append("\r\n");
        }
    }

    private String appSave(Map<String, String> form) {
        if (form.containsKey("device_name"))
            name = form.get("device_name");
        if ("0".equals(form.get("wlan_mode"))) {
            hotspotSsid = form.get("ssid");
            hotspotPsk = form.get("psk_value");
        } else if ("1".equals(form.get("wlan_mode"))) {
            joinSsid = form.get("ssid");
            joinEncrypt = form.get("encrypt");
            joinKey = form.containsKey("psk_value") ? form.get("psk_value") : form.get("wepkey_value");
        }
        return "OK";
    }

    private String apList(Map<String, String> form) {
        StringBuilder sb = new StringBuilder("<aplist>");
        for (int i = 0; i < aps.size(); i++)
            sb.append("<ap").append(i).append('>').append(aps.get(i)).append("</ap").append(i).append('>');
        return sb.append("</aplist>").toString();
    }

    /** group 1 joins the multi-room group, 0 leaves it; channel 0 plays L+R, 1 L, 2 R. */
    private String group(Map<String, String> form) {
        if (form.containsKey("group"))
            group = "1".equals(form.get("group")) ? "receiver" : null;
        if (form.containsKey("channel"))
            pair = "1".equals(form.get("channel")) ? "L" : "2".equals(form.get("channel")) ? "R" : null;
        return "OK";
    }

    /** Answers, then fetches the image at url and runs it: a stand-in image is the text of its FWVER. */
    private String upgradeUrl(Map<String, String> form) {
        String url = form.get("url");
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                fwver = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                // no image there: the old firmware stays
            }
        }, "upgrade " + ip).start();
        return "OK";
    }
}

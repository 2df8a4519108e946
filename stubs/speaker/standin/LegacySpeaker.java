package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the maker's older speaker, reached at its fixed address only through the proxy
 * setting (outside.hosts.put("192.168.78.1", legacy)); used by runs and tests only. Its CGI pages
 * change its fields, and config.xml tells of them.
 */
public class LegacySpeaker implements HttpHandler {
    public volatile String fwVersion = "v1.2.0.12", ssid = "GGMM MUSIC 01", key = "12345678", deviceName = "GGMM MUSIC";
    public volatile String joinedSsid, joinedBssid, joinPassword;
    /** The networks it can see, each "channel,signal,security,pairwise,group,bssid,ssid"; id = index. */
    public final List<String> networks = new ArrayList<>();
    /** When set, it answers gzip-compressed to a request that accepts gzip, as many web servers do. */
    public volatile boolean gzip;
    private volatile boolean scanned;
    private volatile int site = -1;

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String answer = null;
        switch (ex.getRequestURI().getPath()) {
            case "/config.xml":
                answer = "fw_version=" + fwVersion + "\nop_mode=0\nssid=" + ssid + "\nsecurity=" + (key.isEmpty() ? 0 : 4)
                        + "\npairwise=4\ngroup=4\nkey=" + key + "\ndevicename=" + deviceName + "\nno_gateway=0\ndefault_ssid="
                        + ssid + "\nstation_state=" + (joinedSsid == null ? 0 : 1) + "\nstation_bssid="
                        + (joinedBssid == null ? "" : joinedBssid) + "\n";
                break;
            case "/speaker.cgi":
                deviceName = form.get("speaker");
                answer = "<html><title>Connect Wireless Home Gateway</title>" + deviceName + "</html>";
                break;
            case "/accesspoint.cgi":
                ssid = form.get("ssid");
                key = form.get("password");
                answer = "The settings has been changed, please reconnect device.";
                break;
            case "/start_scan.cgi":
                scanned = true;
                answer = "OK";
                break;
            case "/scan_status.xml":
                answer = "scan_done=" + (scanned ? 1 : 0);
                break;
            case "/scan_result.xml":
                StringBuilder sb = new StringBuilder("ap_num=" + networks.size() + "\n");
                for (int i = 0; i < networks.size(); i++) sb.append(i).append('=').append(networks.get(i)).append('\n');
                answer = sb.toString();
                break;
            case "/apscan.cgi":
                site = Integer.parseInt(form.get("site"));
                answer = "OK";
                break;
            case "/join.cgi":
                if (site >= 0) {
                    String[] f = networks.get(site).split(",");
                    joinedBssid = f[5];
                    joinedSsid = f[6];
                    joinPassword = form.get("password");
                    answer = "Joining " + joinedSsid;
                }
                break;
        }
        byte[] body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (body != null && gzip && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(packed)) { z.write(body); }
            body = packed.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}

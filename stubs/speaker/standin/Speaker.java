package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's Wi-Fi speaker, used by runs and tests only (a speaker is a device and is
 * not rebuilt). It answers the app's DISCOVER broadcast on UDP 49807 from its own loopback address
 * with a RESPONSE built from its fields; a null field leaves its line out. Several can run at once.
 */
public class Speaker {
    public static final int PORT = 49807;

    public final String ip;
    public volatile String name, hwid, model, fwver, vendor = "GGMM", group, pair, feature;

    private DatagramSocket in, out;

    public Speaker(String ip, String name, String hwid, String model, String fwver) {
        this.ip = ip;
        this.name = name;
        this.hwid = hwid;
        this.model = model;
        this.fwver = fwver;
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
        return this;
    }

    public void stop() {
        in.close();
        out.close();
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
}

// Replacement for part of the CyberLink for Java UPnP library, which no registry here serves: only the members this app calls.
package org.cybergarage.upnp.std.av.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.cybergarage.upnp.UPnP;

/** HTTP server on the UPnP address serving the phone's audio files by path: GET and HEAD, with Range. */
public class MediaServer {
    private ServerSocket server;

    public boolean start() {
        // Only opens an HTTP listener on a free port of the UPnP address and serves files by their
        // path. CyberLink's MediaServer is a UPnP device: its start also advertises it and serves
        // a ContentDirectory, and neither happens here.
        InetAddress address = UPnP.getInterfaceAddress();
        if (address == null)
            return false;
        try {
            server = new ServerSocket(0, 50, address);
        } catch (IOException e) {
            return false;
        }
        final ServerSocket s = server;
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    final Socket client = s.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "MediaServer");
        t.setDaemon(true);
        t.start();
        return true;
    }

    public boolean stop() {
        try {
            server.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** "http://address:port"; a file's URL is this plus its path, URL-encoded or not. */
    public String getBaseURL() {
        return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            String range = null;
            for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                if (h.toLowerCase().startsWith("range:"))
                    range = h.substring(6).trim();
            }
            String path = URLDecoder.decode(request[1], "UTF-8");
            if (path.startsWith("//"))
                path = path.substring(1);
            File file = new File(path);
            OutputStream out = c.getOutputStream();
            if (!file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = file.length(), from = 0, to = length - 1;
            String head = "HTTP/1.1 200 OK\r\n";
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", 2);
                if (r[0].isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(r[1].trim()));
                } else {
                    from = Long.parseLong(r[0].trim());
                    if (!r[1].trim().isEmpty())
                        to = Math.min(to, Long.parseLong(r[1].trim()));
                }
                if (from > to) {
                    out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + length
                            + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    return;
                }
                head = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + length + "\r\n";
            }
            out.write((head + "Content-Type: audio/mpeg\r\nContent-Length: " + (to - from + 1)
                    + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (request[0].equals("HEAD"))
                return;
            try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
                f.seek(from);
                byte[] buf = new byte[16384];
                for (long left = to - from + 1; left > 0; ) {
                    int n = f.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0)
                        break;
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
        } catch (Exception ignored) {
        }
    }
}

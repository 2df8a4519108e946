/*
 * Checks that a MediaController finds a media renderer and forgets it again, all over loopback. A
 * test socket joins the SSDP group and answers the controller's M-SEARCH with a LOCATION on a
 * local HTTP server that serves the device description. The controller must then report the device
 * through its DeviceChangeListener. It must report the removal when an ssdp:byebye NOTIFY for the
 * same UDN is multicast. The events pass through a queue so that the test thread can wait for each
 * one with a timeout.
 */
package org.cybergarage;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.std.av.controller.MediaController;
import org.junit.Test;

public class MediaControllerTest {
    @Test
    public void findsRendererBySearchAndDropsItOnByeBye() throws Exception {
        // UPnP.getInterfaceAddress reads this property before looking at any interface, which
        // keeps all SSDP traffic on 127.0.0.1. A system property stays set for the rest of the
        // JVM.
        System.setProperty("upnp.interface", "127.0.0.1");
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        InetAddress group = InetAddress.getByName("239.255.255.250");
        // Port 0 lets the system pick a free port; the real one is read back when the location is
        // built.
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        byte[] desc = ("<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device><friendlyName>Kitchen</friendlyName>"
                + "<UDN>uuid:r1</UDN><serviceList><service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
                + "<controlURL>/ctl</controlURL><eventSubURL>/evt</eventSubURL></service></serviceList></device></root>").getBytes(StandardCharsets.UTF_8);
        http.createContext("/d.xml", ex -> {
            // The exact body length is sent before the body is written, so the response carries a
            // Content-Length instead of being chunked.
            ex.sendResponseHeaders(200, desc.length);
            ex.getResponseBody().write(desc);
            ex.close();
        });
        http.start();
        String location = "http://127.0.0.1:" + http.getAddress().getPort() + "/d.xml";
        // Created unbound so that setReuseAddress can take effect before bind, letting other
        // sockets on the same host bind port 1900 too.
        MulticastSocket ssdp = new MulticastSocket(null);
        ssdp.setReuseAddress(true);
        ssdp.bind(new InetSocketAddress(1900));
        ssdp.setInterface(lo);
        // Joins the group on the loopback interface, the one the M-SEARCH is sent on with the
        // interface property set as above.
        ssdp.joinGroup(new InetSocketAddress(group, 1900), java.net.NetworkInterface.getByInetAddress(lo));
        Thread responder = new Thread(() -> {
            try {
                DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                // Skips every datagram that is not an M-SEARCH, such as NOTIFY announcements,
                // reusing one packet.
                do ssdp.receive(p); while (!new String(p.getData(), 0, p.getLength()).startsWith("M-SEARCH"));
                byte[] r = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\nUSN: uuid:r1::urn:schemas-upnp-org:device:MediaRenderer:1\r\nLOCATION: "
                        + location + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                // The response goes back unicast to the address the M-SEARCH came from, as SSDP
                // search responses do.
                ssdp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
            } catch (Exception ignored) {
            }
        });
        responder.start();
        // poll with a timeout returns null if no event comes, so assertEquals fails instead of the
        // test hanging.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        MediaController controller = new MediaController();
        controller.addDeviceChangeListener(new DeviceChangeListener() {
            public void deviceAdded(Device dev) {
                events.add("added " + dev.getFriendlyName() + " " + dev.getControlURL("AVTransport"));
            }

            public void deviceRemoved(Device dev) {
                events.add("removed " + dev.getFriendlyName());
            }
        });
        try {
            controller.start();
            assertEquals("added Kitchen " + location.replace("d.xml", "ctl"), events.poll(5, TimeUnit.SECONDS));
            // The USN carries the same UDN, uuid:r1, before its "::", so the controller can match
            // this byebye to the device it added.
            byte[] bye = "NOTIFY * HTTP/1.1\r\nNT: upnp:rootdevice\r\nNTS: ssdp:byebye\r\nUSN: uuid:r1::upnp:rootdevice\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            ssdp.send(new DatagramPacket(bye, bye.length, group, 1900));
            assertEquals("removed Kitchen", events.poll(5, TimeUnit.SECONDS));
        } finally {
            // Stops the controller, socket and server even when an assertion above failed.
            controller.stop();
            ssdp.close();
            http.stop(0);
        }
    }
}

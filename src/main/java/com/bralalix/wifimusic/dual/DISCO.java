/*
 * Runs discovery of devices on the local network on its own thread. run() does SEND_DISCOVER_COUNT
 * rounds. Each round binds a UDP socket to the local address NetworkHelper recorded and broadcasts
 * a DISCOVER datagram three times, 100 ms apart. It then reads RESPONSE datagrams until none
 * arrives for 800 ms and merges each one into DataController's device list as a Device. After all
 * rounds, the Runnable given to the constructor is posted to the handler set in init, so the
 * caller reads the list there. NetworkHelper.isWiFiConnected, DataController.init and init must
 * all run before start().
 */
package com.bralalix.wifimusic.dual;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.bralalix.wifimusic.util.JLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;

public class DISCO extends Thread {

    private Handler mHandler;
    private DatagramSocket sock;
    private String mModel;
    private String mVendor;
    private static final int SEND_DISCOVER_COUNT = 2;
    private static final int DISCO_PORT          = 49807;
    /**
     * Static, so it is shared by every instance; when true the DISCOVER text leaves out the VENDOR
     * line.
     */
    public  static boolean   is_universal_mode   = false;

    // 向局域网内的设备广播发现报文
    public DISCO(Runnable target) {
        // Because run() is overridden, Thread never runs the target itself; it is only posted to
        // the handler after discovery ends.
        super(target);
        mRunnable = target;
    }

    /**
     * Must be called before start(), because run() posts to mHandler without a null check.
     */
    public void init(String vendor, Handler handler) {
        mVendor = vendor;
        mHandler = handler;
    }

    // 发现结束后投递到mHandler
    private Runnable mRunnable;

    @SuppressLint("NewApi")
    private void send_discover() throws Throwable {
        try {
            JLog.i(NetworkHelper.mIpAddress + "");
            InetAddress localAddress = NetworkHelper.toInetAddress(NetworkHelper.mIpAddress);

            // Replies are read on this same socket, so the port stays bound for the whole round.
            sock = new DatagramSocket(DISCO_PORT, localAddress);
            sock.setReuseAddress(true); // 地址在悬挂,再绑定
            sock.setBroadcast(true);
            String payload;
            /**
             * 發送報文格式共用模式
             *
             */
            if (is_universal_mode) {

                payload = String.format("DISCOVER\r\nHOST:%s\r\n\r\n",
                        localAddress.getHostAddress());
            } else {
                payload = String.format("DISCOVER\r\nHOST:%s\r\nVENDOR:%s\r\n\r\n",
                        localAddress.getHostAddress(), mVendor);
            }
            JLog.i(payload);
            byte[] payload_bytes = payload.getBytes(Charset.forName("UTF-8"));
            DatagramPacket packet = new DatagramPacket(payload_bytes, payload_bytes.length,
                    NetworkHelper.toInetAddress(NetworkHelper.mBroadcastAddress), DISCO_PORT);

            // 发送报文
            for (int i = 0; i < 3; i++) {
                sock.send(packet);
                Thread.sleep(100);
            }

            // 接收反馈数据，超时后结束
            boolean bEndTime = false;
            while (!bEndTime) {
                byte[] recv_buf = new byte[2048];
                // This timeout is what ends the listening: when 800 ms pass with no datagram,
                // receive throws and the catch below sets bEndTime.
                sock.setSoTimeout(800);
                DatagramPacket recv_packet = new DatagramPacket(recv_buf, recv_buf.length);

                // 处理数据
                try {
                    sock.receive(recv_packet);

                    int packet_len = recv_packet.getLength();
                    byte[] packet_data = recv_packet.getData();
                    // Only getLength() bytes are decoded, because the rest of the 2048-byte buffer
                    // is unused.
                    String s = new String(packet_data, 0, packet_len, "UTF-8");
                    InetAddress recv_addr = recv_packet.getAddress();
                    String recv_addr_str = recv_addr.getHostAddress();
                    String[] lines = s.split("\r\n");

                    // Datagrams whose first line is not exactly RESPONSE are skipped.
                    if (lines[0].equals("RESPONSE")) {
                        Device device = new Device();
                        int lines_len = lines.length;
                        for (int i = 1; i < lines_len; i++) {
                            // Splitting at the first colon lets values contain colons, and unknown
                            // keys are ignored. A line with no colon makes substring throw, which
                            // ends the listening loop through the catch.
                            int colon_pos = lines[i].indexOf(':');
                            String k = lines[i].substring(0, colon_pos);
                            String v = lines[i].substring(colon_pos + 1);

                            if (k.equals("FWVER")) {
                                device.setFwver(v);
                            } else if (k.equals("NAME")) {
                                device.setName(v);
                            } else if (k.equals("HWID")) {
                                device.setHwid(v);
                            } else if (k.equals("MODEL")) {
                                device.setModel(v);
                            } else if (k.equals("VENDOR")) {
                                device.setVendor(v);
                            } else if (k.equals("PCAU")) {
                                device.setPcau(v);
                            } else if (k.equals("GROUP")) {
                                device.setGroup(v);
                            } else if (k.equals("PAIR")) {
                                device.setPair(v);
                            } else if (k.equals("FEATURE")) {
                                device.setFeature(v);
                            }
                        }
                        // The ip comes from the datagram sender, not the payload. deviceAdd merges
                        // by hwid, so a device that answers in both rounds stays a single entry.
                        device.setIp(recv_addr_str);
                        DataController.deviceAdd(device);
                    }
                } catch (Exception e) {
                    // Any exception ends this round's listening, not only the timeout.
                    bEndTime = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here frees the fixed port so the next round can bind it again.
            if (sock != null) {
                sock.close();
            }
        }
    }

    @Override
    public void run() {
        // A round that throws is logged and the next round still runs. The runnable is posted
        // after the loop even if every round failed, so the callback always runs once.
        for (int i = 0; i < SEND_DISCOVER_COUNT; i++) {
            try {
                send_discover();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Post数据
        mHandler.post(mRunnable);
    }
}

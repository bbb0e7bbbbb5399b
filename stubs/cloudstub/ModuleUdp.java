// STAND-IN, for development and tests only: the Wi-Fi side of the controller's HLK-RM08K module
// on UDP 127.0.0.1:988 (the app reaches it at the Wi-Fi gateway, which tests set to 127.0.0.1).
// Three kinds of datagram:
//  - AT block from helper/AKeyConfiguration08K, lines "hlkATat+X=v\r\n": one reply datagram with a
//    line "at+RX=v" per command (so "at+RApply=1" confirms the apply) to the sender;
//  - discovery "HLK-RM08K_GC": reply "<ip>,<MAC>,HLK-RM08K_GC" to the sender;
//  - smart-link "HLK-SMARTLINK\n<ssid>\n<password>": send "HLK-SMARTLINK-OK,<MAC>" to the
//    sender's address on UDP port 49999.
package cloudstub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

final class ModuleUdp {
    static final String DISCOVERY = "HLK-RM08K_GC";
    static final String SMARTLINK = "HLK-SMARTLINK";
    static final int SMARTLINK_REPLY_PORT = 49999;

    static volatile String moduleMac = "ACCF23000001";
    static volatile String configuredSsid;

    private ModuleUdp() {}

    static void start(String host, int port) throws IOException {
        DatagramSocket s = new DatagramSocket(new InetSocketAddress(host, port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    s.receive(in);
                    String text = new String(in.getData(), in.getOffset(), in.getLength(), StandardCharsets.UTF_8);
                    answer(s, in, text);
                } catch (IOException e) {
                    System.out.println("[cloudstub] udp: " + e);
                }
            }
        }, "cloudstub-udp");
        t.setDaemon(true);
        t.start();
    }

    private static void answer(DatagramSocket s, DatagramPacket in, String text) throws IOException {
        String mac = moduleMac;
        if (text.trim().equals(DISCOVERY)) {
            send(s, "127.0.0.1," + mac + "," + DISCOVERY, new InetSocketAddress(in.getAddress(), in.getPort()));
        } else if (text.startsWith(SMARTLINK + "\n")) {
            String[] parts = text.split("\n", 3);
            configuredSsid = parts.length > 1 ? parts[1] : "";
            System.out.println("[cloudstub] module " + mac + " smart-linked to \"" + configuredSsid + "\"");
            send(s, SMARTLINK + "-OK," + mac, new InetSocketAddress(in.getAddress(), SMARTLINK_REPLY_PORT));
        } else if (text.contains("hlkAT")) {
            StringBuilder reply = new StringBuilder();
            String ssid = null;
            boolean apply = false;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (!line.startsWith("hlkATat+") || !line.contains("=")) continue;
                String cmd = line.substring("hlkATat+".length(), line.indexOf('='));
                String val = line.substring(line.indexOf('=') + 1).trim();
                reply.append("at+R").append(cmd).append('=').append(val).append("\r\n");
                if (cmd.equals("STASsid")) ssid = val;
                if (cmd.equals("Apply") && val.equals("1")) apply = true;
            }
            if (apply && ssid != null) {
                configuredSsid = ssid;
                System.out.println("[cloudstub] module " + mac + " configured for \"" + ssid + "\"");
            }
            String r = reply.toString();
            // The app reads at most 256 bytes of the reply; keep the apply confirmation within them.
            if (r.getBytes(StandardCharsets.UTF_8).length > 256 && apply) {
                r = "at+RApply=1\r\n" + r.replace("at+RApply=1\r\n", "");
            }
            send(s, r, new InetSocketAddress(in.getAddress(), in.getPort()));
        }
    }

    private static void send(DatagramSocket s, String text, InetSocketAddress to) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(b, b.length, to));
    }
}

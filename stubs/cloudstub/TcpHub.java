// STAND-IN, for development and tests only: the cloud's TCP side (127.0.0.1:9999) as
// service/GlinkTcpService writes and parses it.
//
// Frame: VERIFY | CMD(1) | LEN(2, big-endian, whole frame) | EX(1)=00 | IDTYPE(1) | body | CS(1),
// CS = two's complement of the byte sum of everything before it (not checked on receipt).
// In:  01 login  VERIFY 01 LEN 00 00 01 <user ASCII> CS
//      02 beat   VERIFY 02 LEN 00 00 <user ASCII> CS
//      05 pipe   VERIFY 05 LEN 00 <00: 6-byte MAC | 01: 8-byte id> <6aa6 frames> CS
// Out: 01 ack    VERIFY 01 LEN 00 00 <user ASCII> <heartbeat seconds> CS
//      02 ack    VERIFY 02 LEN 00 00 <user ASCII> CS
//      03 notice VERIFY 03 LEN 00 00 <msgid, 4 bytes> CS          (then the app calls getmsg)
//      04 data   VERIFY 04 LEN 00 <idtype> <MAC/id> <one 6aa6 frame> CS
//      06/07     VERIFY 06|07 LEN 00 <idtype> <MAC/id> <1 online | 2 offline> CS
//                (06: state of each subscribed device after login; 07: a change)
// VERIFY is any run of lower-case ASCII letters on receipt (the app sends an 8-letter code but
// its receiver only recognises the 7-letter code below at fixed offsets); replies use the
// client's own code if it is 7 letters long, else that 7-letter code.
package cloudstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class TcpHub {
    static final int HEARTBEAT_SECONDS = 30;
    /** The verify code GlinkTcpService.onMessageReceived looks for ("67696369736b79"). */
    private static final byte[] RECEIVER_CODE = {0x67, 0x69, 0x63, 0x69, 0x73, 0x6b, 0x79};

    private static final class Conn {
        final Socket socket;
        final OutputStream out;
        volatile String user;
        volatile byte[] code = RECEIVER_CODE;
        Conn(Socket s) throws IOException { socket = s; out = s.getOutputStream(); }
    }

    private static final List<Conn> conns = new CopyOnWriteArrayList<>();

    private TcpHub() {}

    static void start(String host, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(host, port));
        daemon("cloudstub-tcp-accept", () -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    Conn c = new Conn(s);
                    conns.add(c);
                    daemon("cloudstub-tcp", () -> serve(c));
                } catch (IOException e) {
                    System.out.println("[cloudstub] tcp accept: " + e);
                }
            }
        });
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Conn c) {
        byte[] buf = new byte[0];
        try (Socket s = c.socket; InputStream in = s.getInputStream()) {
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf = Arrays.copyOf(buf, buf.length + n);
                System.arraycopy(chunk, 0, buf, buf.length - n, n);
                buf = drain(c, buf);
            }
        } catch (IOException ignored) {
            // connection dropped
        } finally {
            conns.remove(c);
        }
    }

    /** Handles every complete frame at the start of buf; returns what is left. */
    private static byte[] drain(Conn c, byte[] buf) {
        int pos = 0;
        while (pos < buf.length) {
            int h = 0;
            while (pos + h < buf.length && buf[pos + h] >= 'a' && buf[pos + h] <= 'z') h++;
            if (pos + h == buf.length) break;              // code not complete yet
            if (h < 4 || h > 16) { pos++; continue; }      // not a frame start: resync
            if (pos + h + 3 > buf.length) break;
            int len = (buf[pos + h + 1] & 0xFF) << 8 | (buf[pos + h + 2] & 0xFF);
            if (len < h + 5 || len > 65535) { pos++; continue; }
            if (pos + len > buf.length) break;
            handle(c, Arrays.copyOfRange(buf, pos, pos + len), h);
            pos += len;
        }
        return Arrays.copyOfRange(buf, pos, buf.length);
    }

    private static void handle(Conn c, byte[] f, int h) {
        int cmd = f[h] & 0xFF;
        if (cmd == 1 && f.length >= h + 7) {
            c.code = h == RECEIVER_CODE.length ? Arrays.copyOf(f, h) : RECEIVER_CODE;
            c.user = new String(f, h + 6, f.length - 1 - (h + 6), StandardCharsets.ISO_8859_1);
            byte[] u = c.user.getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = Arrays.copyOf(u, u.length + 1);
            body[u.length] = (byte) HEARTBEAT_SECONDS;
            write(c, 1, 0, body);
            CloudServer.statusesOf(c.user).forEach((mac, on) -> write(c, 6, idType(mac), cat(hex(mac), on ? 1 : 2)));
        } else if (cmd == 2 && f.length >= h + 6) {
            if (c.user == null) c.user = new String(f, h + 5, f.length - 1 - (h + 5), StandardCharsets.ISO_8859_1);
            write(c, 2, 0, Arrays.copyOfRange(f, h + 5, f.length - 1));
        } else if (cmd == 5 && f.length >= h + 5) {
            int idLen = f[h + 4] == 1 ? 8 : 6;
            int start = h + 5 + idLen;
            if (f.length - 1 < start) return;
            StringBuilder id = new StringBuilder();
            for (int i = h + 5; i < start; i++) id.append(String.format("%02X", f[i] & 0xFF));
            CloudServer.deliver(id.toString(), Arrays.copyOfRange(f, start, f.length - 1));
        }
    }

    // ------------------------------------------------------------------ pushes

    static void sendDeviceData(String user, String mac, List<byte[]> frames) {
        for (Conn c : conns) {
            if (user.equals(c.user)) {
                for (byte[] fr : frames) write(c, 4, idType(mac), cat(hex(mac), fr));
            }
        }
    }

    static void sendStatus(String user, int cmd, String mac, int status) {
        for (Conn c : conns) {
            if (user.equals(c.user)) write(c, cmd, idType(mac), cat(hex(mac), status));
        }
    }

    static void sendMessageNotice(String user, String msgId) {
        for (Conn c : conns) {
            if (user.equals(c.user)) write(c, 3, 0, hex(msgId));
        }
    }

    private static void write(Conn c, int cmd, int idType, byte[] body) {
        byte[] code = c.code;
        int h = code.length;
        byte[] f = new byte[h + 5 + body.length + 1];
        System.arraycopy(code, 0, f, 0, h);
        f[h] = (byte) cmd;
        f[h + 1] = (byte) (f.length >> 8);
        f[h + 2] = (byte) f.length;
        f[h + 3] = 0;
        f[h + 4] = (byte) idType;
        System.arraycopy(body, 0, f, h + 5, body.length);
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) -sum;
        try {
            synchronized (c) {
                c.out.write(f);
                c.out.flush();
            }
        } catch (IOException e) {
            conns.remove(c);
        }
    }

    private static int idType(String mac) {
        return mac.length() == 16 ? 1 : 0;
    }

    private static byte[] hex(String s) {
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return r;
    }

    private static byte[] cat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] cat(byte[] a, int last) {
        return cat(a, new byte[] {(byte) last});
    }
}

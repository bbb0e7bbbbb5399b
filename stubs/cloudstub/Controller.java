// STAND-IN, for development and tests only: one simulated hot-water system controller, as the app
// sees it through the cloud. It answers the 6aa6 frames data/CreateCommandHelper builds, in the
// form data/DataAnalysisHelper parses, and makes up meter/energy figures from its MAC and the date.
// Also holds the cloud-side device record (name, relay names, description, online flag).
//
// Frame: 6A A6 LEN TYPE PAYLOAD CS, LEN = 2 + payload length, CS = (LEN + TYPE + payload) & 0xFF.
package cloudstub;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Controller {
    final String mac; // upper-case hex, 12 (or 16) digits

    // cloud-side record, guarded by CloudServer.class like the rest of the server state
    String name = "热水系统";
    final String[] relayNames = {"温差循环", "管道回水", "加水", "加温", "温控1", "温控2", "液位BY", "定时", "当前压力"};
    String desc = "";
    boolean online = true; // the simulated controller is always connected unless a test says otherwise

    private final byte[][] blocks = new byte[0x10][]; // parameter blocks 0x01..0x0F
    private int relays;            // bits 0..7: relays 1..8 (byte 0 of 0x14), bit 8: relay 9 (booster)
    private long clockOffsetSec;   // device clock = local time + offset (set by a 0x10 frame)
    private int pw1 = 0x88, pw2 = 0x88; // control password "8888", nibbles low first (type 0x11)
    private int deviceType;        // 0x12; MainControlOneActivity draws types 0, 1, 2, 4, 7
    private final long seed;

    Controller(String mac) {
        this.mac = mac;
        long h = 1125899906842597L;
        for (char c : mac.toCharArray()) h = 31 * h + c;
        seed = h;
        blocks[0x01] = b(10, 4, 55, 5);
        blocks[0x02] = slots(6, i -> b(6 + 2 * i, 30, 7 + 2 * i, 0, 40, 45));
        blocks[0x03] = b(20, 80);
        blocks[0x04] = slots(6, i -> b(6 + 2 * i, 30, 80));
        blocks[0x05] = slots(6, i -> b(6 + 2 * i, 0, 8 + 2 * i, 0, 20, 80, 45, 5));
        blocks[0x06] = b(55);
        blocks[0x07] = slots(6, i -> b(6 + 2 * i, 30, 50));
        blocks[0x08] = slots(6, i -> b(6 + 2 * i, 0, 8 + 2 * i, 0, 40, 50));
        blocks[0x09] = b(45, 55);
        blocks[0x0A] = b(45, 55);
        blocks[0x0B] = b(20, 80);
        blocks[0x0C] = slots(6, i -> b(6 + 2 * i, 0, 8 + 2 * i, 30));
        blocks[0x0D] = b(21, 30, 5, 5);                  // 2.1 bar, 3.0 bar, 5 s, 0.5 bar
        blocks[0x0E] = b(0x01, 10, 45, 20, 50, 60, 60, 50, 8);
        blocks[0x0F] = b(0, 0);                          // temperature / level correction
    }

    /** Handles the 6aa6 frames in one pass-through payload; returns the reply frames in order. */
    synchronized List<byte[]> handle(byte[] data) {
        List<byte[]> out = new ArrayList<>();
        int i = 0;
        while (i + 5 <= data.length) {
            int len = data[i + 2] & 0xFF;
            if ((data[i] & 0xFF) != 0x6A || (data[i + 1] & 0xFF) != 0xA6 || len < 2 || i + 3 + len > data.length) {
                i++;
                continue;
            }
            int sum = 0;
            for (int k = i + 2; k < i + 2 + len; k++) sum += data[k] & 0xFF;
            if ((sum & 0xFF) == (data[i + 2 + len] & 0xFF)) {
                one(data[i + 3] & 0xFF, Arrays.copyOfRange(data, i + 4, i + 2 + len), out);
            }
            i += 3 + len;
        }
        return out;
    }

    /** ACK (FF, acknowledged type) first, then any data, as the settings screens expect. */
    private void one(int type, byte[] p, List<byte[]> out) {
        if (type == 0xF1 && p.length >= 2 && p[0] == 1) {          // read block p[1]
            out.add(frame(0xFF, b(0xF1)));
            byte[] data = read(p[1] & 0xFF);
            if (data != null) out.add(frame(p[1] & 0xFF, data));
            return;
        }
        if (type == 0xF1 && p.length >= 2 && p[0] == 2) {          // relay action: status<<4 | relay
            int relay = p[1] & 0x0F;
            if (relay >= 1 && relay <= 9) {
                int bit = 1 << (relay - 1);
                relays = (p[1] & 0x10) != 0 ? relays | bit : relays & ~bit;
            }
            out.add(frame(0xFF, b(0xF1)));
            out.add(frame(0x14, snapshot()));
            return;
        }
        if (type >= 0x01 && type <= 0x0E && p.length >= blocks[type].length) {
            blocks[type] = Arrays.copyOf(p, blocks[type].length);
        } else if (type == 0x0F && p.length >= 2) {                // sensor correction: (sensor, degree)
            blocks[0x0F][(p[0] & 0xFF) == 2 ? 1 : 0] = p[1];
        } else if (type == 0x10 && p.length >= 3) {
            long want = (p[0] & 0xFF) * 3600L + (p[1] & 0xFF) * 60L + (p[2] & 0xFF);
            clockOffsetSec = want - LocalTime.now().toSecondOfDay();
        } else if (type == 0x11 && p.length >= 2) {
            pw1 = p[0] & 0xFF;
            pw2 = p[1] & 0xFF;
        } else if (type == 0x12 && p.length >= 1) {                // not sent by the app; lets a test pick the type
            deviceType = p[0] & 0xFF;
        }
        out.add(frame(0xFF, b(type)));
    }

    private byte[] read(int type) {
        if (type >= 0x01 && type <= 0x0F) return blocks[type].clone();
        switch (type) {
            case 0x10: {
                long s = Math.floorMod(LocalTime.now().toSecondOfDay() + clockOffsetSec, 86400L);
                return b((int) (s / 3600), (int) (s / 60 % 60), (int) (s % 60));
            }
            case 0x11: return b(pw1, pw2);
            case 0x12: return b(deviceType, pw1, pw2);
            case 0x13: {
                long[] m = meters();
                return new byte[] {(byte) m[0], (byte) (m[0] >> 8), (byte) (m[0] >> 16), (byte) (m[0] >> 24),
                        (byte) m[1], (byte) (m[1] >> 8), (byte) (m[1] >> 16), (byte) (m[1] >> 24)};
            }
            case 0x14: return snapshot();
            case 0xF0: return b(0, 0, 0, 0); // no sensor faults
            default: return null;
        }
    }

    /** Relay bits and sensor values (0x14); the values drift slowly with time. */
    private byte[] snapshot() {
        double t = System.currentTimeMillis() / 1000.0;
        boolean heater = (relays & (1 << 3)) != 0, booster = (relays & (1 << 8)) != 0;
        return b(relays & 0xFF, relays >> 8 & 1,
                wave(t, 45, 10, 600, 0) + (heater ? 8 : 0),  // instant heater
                wave(t, 35, 4, 900, 1),                      // tank bottom
                wave(t, 40, 3, 700, 2),                      // return pipe
                wave(t, 50, 5, 1200, 3) + (heater ? 3 : 0),  // tank
                wave(t, 45, 3, 800, 4),                      // temperature control 1
                wave(t, 47, 3, 850, 5),                      // temperature control 2
                probe(wave(t, 60, 20, 1500, 6)),             // tank level %
                probe(wave(t, 55, 15, 1300, 7)),             // level control %
                wave(t, 25, 4, 400, 8) + (booster ? 5 : 0)); // pipe pressure, tenths of bar
    }

    /** Level probes sit at 20, 50, 80 and 100 %: a level reads as the highest probe under water. */
    private static int probe(int v) {
        return v >= 100 ? 100 : v >= 80 ? 80 : v >= 50 ? 50 : v >= 20 ? 20 : 0;
    }

    private int wave(double t, double base, double amp, double period, int k) {
        double phase = ((seed >>> (k * 3)) & 0xFF) / 40.0;
        return (int) Math.round(base + amp * Math.sin(2 * Math.PI * t / period + phase));
    }

    /** Water (m³) and electricity (kWh) used on a day, in hundredths; today only the part so far. */
    long[] dayUse(LocalDate d) {
        long h = mix(seed ^ d.toEpochDay() * 0x9E3779B97F4A7C15L);
        long w = 20 + Math.floorMod(h, 131), e = 200 + Math.floorMod(h >>> 20, 1001);
        LocalDate today = LocalDate.now();
        if (d.isAfter(today)) return new long[] {0, 0};
        if (d.equals(today)) {
            int s = LocalTime.now().toSecondOfDay();
            return new long[] {w * s / 86400, e * s / 86400};
        }
        return new long[] {w, e};
    }

    /** Meter readings in hundredths: a base from the MAC plus every day's use since 2020-01-01. */
    long[] meters() {
        long w = 10000 + Math.floorMod(seed, 50000), e = 100000 + Math.floorMod(seed >>> 24, 500000);
        LocalDate today = LocalDate.now();
        for (LocalDate d = LocalDate.of(2020, 1, 1); !d.isAfter(today); d = d.plusDays(1)) {
            long[] u = dayUse(d);
            w += u[0];
            e += u[1];
        }
        return new long[] {w, e};
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    static byte[] frame(int type, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x6A;
        f[1] = (byte) 0xA6;
        f[2] = (byte) (payload.length + 2);
        f[3] = (byte) type;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int sum = 0;
        for (int k = 2; k < f.length - 1; k++) sum += f[k] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    /** Mask byte (slot 1 enabled) followed by n slots. */
    private static byte[] slots(int n, java.util.function.IntFunction<byte[]> slot) {
        byte[] first = slot.apply(0);
        byte[] r = new byte[1 + n * first.length];
        r[0] = 0x01;
        for (int i = 0; i < n; i++) System.arraycopy(slot.apply(i), 0, r, 1 + i * first.length, first.length);
        return r;
    }
}

package com.dalrevex.device;

import com.dalrevex.sdk.bluetooth.ByteManager2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Part of the stand-in of the OTDR tester (a device that is not rebuilt here): the SOR writer of
 * the simulated tester. It measures a simulated fibre with the parameters of "otdr set reg" and
 * writes the trace as a Telcordia SR-4731 version 2 file.
 */
public class SorWriter {
    private static final double C = 299792458.0;

    /** A simulated fibre that the stand-in's caller sets. */
    public static class Fibre {
        public double lengthM = 10000;        // fibre end
        public double attenuationDbKm = 0.35;
        public final java.util.List<double[]> events = new java.util.ArrayList<>(); // {distance m, loss dB, reflectance dB (0 = non-reflective)}
    }

    /** params: the integers of "otdr set reg", 12 (or 8 for the auto test: thresholds absent) in this order:
     * 0 pulse width ns (0 = auto), 1 wavelength nm, 2 range m (0 = auto), 3 resolution cm, 4 test time s,
     * 5 refractive index x 10000, 6 end threshold dB, 7 test type (4444/6666), 8..11 event thresholds x 100. */
    public static byte[] measure(int[] params, Fibre fibre) {
        double n = params[5] / 10000.0;
        int range = params[2] > 0 ? params[2] : (int) Math.ceil(fibre.lengthM * 1.5 / 1000) * 1000;
        int pulse = params[0] > 0 ? params[0] : range <= 5000 ? 50 : range <= 30000 ? 500 : 2000;
        double dx = Math.max(params[3] / 100.0, range / 20000.0);
        int points = (int) (range / dx);

        // Events inside the range, then the fibre end (a Fresnel reflection) when the range sees it.
        List<double[]> events = new ArrayList<>();
        for (double[] e : fibre.events) {
            if (e[0] < Math.min(fibre.lengthM, range)) {
                events.add(e);
            }
        }
        events.sort((a, b) -> Double.compare(a[0], b[0]));
        if (fibre.lengthM < range) {
            events.add(new double[]{fibre.lengthM, 0, -14});
        }

        // Backscatter 30 dB below the top, falling with the attenuation and at each event; spikes
        // a pulse long at reflections; noise floor past the end.
        double width = pulse * 1e-9 * C / (2 * n);
        double backscatter = -80 + 10 * Math.log10(pulse);
        Random noise = new Random(range + params[1]);
        Out pts = new Out().str("DataPts").i32(points).i16(1).i32(points).i16(1000);
        for (int i = 0; i < points; i++) {
            double x = i * dx;
            double y = -30 - fibre.attenuationDbKm * x / 1000 + noise.nextGaussian() * 0.01;
            for (double[] e : events) {
                if (e[0] < x) {
                    y -= e[1];
                }
                if (e[2] != 0 && x >= e[0] && x < e[0] + width) {
                    y += 5 * Math.log10(1 + Math.pow(10, (e[2] - backscatter) / 10));
                }
            }
            if (x > fibre.lengthM + width) {
                y = -55 + noise.nextGaussian();
            }
            pts.i16((int) Math.max(0, Math.min(65535, Math.round(-y * 1000))));
        }

        double loss = fibre.attenuationDbKm * Math.min(fibre.lengthM, range) / 1000;
        Out key = new Out().str("KeyEvents").i16(events.size());
        for (int i = 0; i < events.size(); i++) {
            double[] e = events.get(i);
            boolean end = fibre.lengthM < range && i == events.size() - 1;
            key.i16(i + 1).i32(time(e[0], n, 1e10)).i16((int) Math.round(fibre.attenuationDbKm * 1000))
                    .i16((int) Math.round(e[1] * 1000)).i32((int) Math.round(e[2] * 1000))
                    .chars((e[2] != 0 ? "1" : "0") + (end ? "E" : "F") + "9999LS")
                    .i32(0).i32(0).i32(0).i32(0).i32(0).str("");
            loss += e[1];
        }
        key.i32((int) Math.round(loss * 1000)).i32(0).i32(time(fibre.lengthM, n, 1e10)).i16(0).i32(0).i32(0);

        boolean km = range % 1000 == 0;
        Out fxd = new Out().str("FxdParams").i32((int) (System.currentTimeMillis() / 1000))
                .chars(km ? "km" : "mt").i16(params[1] * 10).i32(0).i32(0)
                .i16(1).i16(pulse).i32(time(dx, n, 1e14)).i32(points).i32(params[5] * 10)
                .i16(800).i32(params[4] * 1000).i16(params[4] * 10)
                .i32(time(range, n, 1e10)).i32(km ? range / 100 : range * 10)
                .i32(0).i16(55000).i16(1000).i16(0)
                .i16((params.length > 8 ? params[8] : 80) * 10).i16((params.length > 10 ? -params[10] : 4000) * 10)
                .i16(params[6] * 1000).chars("ST").i32(0).i32(0).i32(0).i32(0);
        Out gen = new Out().str("GenParams").chars("EN").str("").str("").i16(652).i16(params[1])
                .str("").str("").str("").chars("BC").i32(0).i32(0).str("").str("");
        Out sup = new Out().str("SupParams").str("Simulated tester").str("OTDR").str("").str("").str("").str("1.0").str("");

        Out[] blocks = {gen, sup, fxd, key, pts};
        String[] names = {"GenParams", "SupParams", "FxdParams", "KeyEvents", "DataPts", "Cksum"};
        int mapSize = 12;
        for (String name : names) {
            mapSize += name.length() + 7;
        }
        Out file = new Out().str("Map").i16(200).i32(mapSize).i16(names.length + 1);
        for (int i = 0; i < names.length; i++) {
            file.str(names[i]).i16(200).i32(i < blocks.length ? blocks[i].size() : 8);
        }
        for (Out block : blocks) {
            file.writeBytes(block.toByteArray());
        }
        file.str("Cksum");
        // CRC-16/CCITT-FALSE of all bytes before the checksum.
        return file.i16(ByteManager2.crc16(file.toByteArray())).toByteArray();
    }

    /**
     * One-way travel time over metres of fibre, in 1/unit s.
     */
    private static int time(double metres, double n, double unit) {
        return (int) Math.round(metres * n / C * unit);
    }

    /** Writes little-endian numbers and strings. */
    private static class Out extends ByteArrayOutputStream {
        Out i16(int v) {
            write(v);
            write(v >> 8);
            return this;
        }

        Out i32(int v) {
            return i16(v).i16(v >> 16);
        }

        Out chars(String s) {
            writeBytes(s.getBytes(StandardCharsets.US_ASCII));
            return this;
        }

        Out str(String s) {
            chars(s).write(0);
            return this;
        }
    }
}

package com.dalrevex.sdk.util;

import com.dalrevex.sdk.bluetooth.ByteManager2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads Telcordia SR-4731 (version 2) trace files: the Map block, then the blocks it lists, each
 * starting with its name. Little-endian, strings 0-terminated; blocks not read here are skipped by
 * the sizes the map gives.
 */
public class SORFileUtils {
    /**
     * Speed of light in vacuum, m/s.
     */
    private static final double LIGHT_SPEED = 299792458.0;

    private static SORFileUtils sorFileUtils;

    public static SORFileUtils getInstance() {
        if (sorFileUtils == null) {
            sorFileUtils = new SORFileUtils();
        }
        return sorFileUtils;
    }

    /**
     * The parsed file, or null when the bytes are no SOR file (version 2), are cut short, miss
     * FxdParams or DataPts, or fail the Cksum block's check.
     */
    public CSorFileBase parseSorFile(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ByteBuffer map = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            if (!"Map".equals(string(map)) || (map.getShort() & 0xffff) / 100 != 2) {
                return null;
            }
            // Block sizes include the block's own name; the first block follows the map.
            int pos = map.getInt();
            int count = map.getShort();
            Map<String, ByteBuffer> blocks = new HashMap<>();
            for (int i = 1; i < count; i++) {
                String name = string(map);
                map.getShort();
                int size = map.getInt();
                // Throws when the block reaches past the end of a cut file.
                ByteBuffer block = ByteBuffer.wrap(data, pos, size).slice().order(ByteOrder.LITTLE_ENDIAN);
                if (!name.equals(string(block))) {
                    return null;
                }
                blocks.put(name, block);
                pos += size;
            }
            ByteBuffer cksum = blocks.get("Cksum");
            // CRC-16/CCITT of every byte before the checksum, the Cksum block's name included.
            if (cksum != null && ByteManager2.crc16(Arrays.copyOf(data, cksum.arrayOffset() + 6)) != (cksum.getShort() & 0xffff)) {
                return null;
            }
            CSorFileBase sor = new CSorFileBase();
            readFixed(blocks.get("FxdParams"), sor.fixedParas);
            readPoints(blocks.get("DataPts"), sor);
            if (blocks.containsKey("KeyEvents")) {
                readEvents(blocks.get("KeyEvents"), sor);
            }
            return sor;
        } catch (RuntimeException e) {
            // A cut or garbled block reads past its end, or a required block is missing.
            return null;
        }
    }

    private static void readFixed(ByteBuffer b, FixedParas f) {
        b.getInt(); // date and time, s since 1970
        f.distanceUnit = text(b, 2); // "mt", "km", "ft", ...
        f.actualWavelength = b.getShort(); // 0.1 nm
        b.position(b.position() + 8); // acquisition offset and its distance
        int n = b.getShort();
        f.vPulseWidth = new int[n];
        for (int i = 0; i < n; i++) {
            f.vPulseWidth[i] = b.getShort(); // ns
        }
        // Data spacing of the first pulse width: the time of 10000 points in 100 ps.
        int spacing = b.getInt();
        b.position(b.position() + 4 * (n - 1) + 4 * n); // other spacings, points per pulse width
        f.groupIndex = b.getInt() / 100000f;
        b.position(b.position() + 12); // backscatter, averages, averaging time, acquisition range
        f.ARDistance = b.getInt() / 10; // acquisition range distance, 0.1 distance unit
        f.resolution = spacing * 1e-14 * LIGHT_SPEED / f.groupIndex;
    }

    private static void readPoints(ByteBuffer b, CSorFileBase sor) {
        b.getInt(); // points in all
        b.getShort(); // scale factors used: the first set is read
        int n = b.getInt();
        double scale = b.getShort() / 1000.0;
        sor.dataPoints = new float[n];
        for (int i = 0; i < n; i++) {
            // Each point is the level below the top in 0.001 dB.
            sor.dataPoints[i] = (float) (-(b.getShort() & 0xffff) * scale / 1000.0);
        }
    }

    private static void readEvents(ByteBuffer b, CSorFileBase sor) {
        int n = b.getShort();
        for (int i = 0; i < n; i++) {
            KeyEvent e = new KeyEvent();
            e.number = b.getShort();
            // Propagation time from the front panel in 0.1 ns, one way.
            e.distance = b.getInt() * 1e-10 * LIGHT_SPEED / sor.fixedParas.groupIndex;
            e.attenuation = b.getShort() / 1000f; // lead-in fibre, 0.001 dB/km
            e.loss = b.getShort() / 1000f; // 0.001 dB
            e.reflectance = b.getInt() / 1000f; // 0.001 dB
            e.code = text(b, 6); // reflective 0/1/2, then F found, E end, A/M/D/O, landmark
            b.position(b.position() + 22); // loss technique, five marker locations
            string(b); // comment
            sor.keyEvents.add(e);
        }
    }

    private static String string(ByteBuffer b) {
        StringBuilder s = new StringBuilder();
        for (byte c = b.get(); c != 0; c = b.get()) {
            s.append((char) c);
        }
        return s.toString();
    }

    private static String text(ByteBuffer b, int length) {
        byte[] s = new byte[length];
        b.get(s);
        return new String(s);
    }

    public static class CSorFileBase {
        public FixedParas fixedParas = new FixedParas();
        /**
         * Trace levels in dB (0 at the top, below it negative), fixedParas.resolution m apart.
         */
        public float[] dataPoints;
        public List<KeyEvent> keyEvents = new ArrayList<>();
    }

    public static class FixedParas {
        public int[] vPulseWidth;
        /**
         * Acquisition range in distanceUnit.
         */
        public int ARDistance;
        public String distanceUnit;
        public int actualWavelength;
        public float groupIndex;
        /**
         * Distance between two trace points, m.
         */
        public double resolution;
    }

    public static class KeyEvent {
        public int number;
        /**
         * Distance from the front panel, m.
         */
        public double distance;
        /**
         * Attenuation of the fibre before the event, dB/km.
         */
        public float attenuation;
        public float loss;
        /**
         * Reflectance in dB, 0 for a non-reflective event.
         */
        public float reflectance;
        public String code;
    }
}

/*
 * Builds a small SR-4731 file by hand in a little-endian buffer and checks what
 * SORFileUtils.parseSorFile reads from it: fixed parameters, key events and data points. It also
 * checks that damaged, cut or foreign bytes give null. s, i and t append shorts, ints and raw
 * bytes and return this, so a block reads as one chain. JUnit 4 makes a new instance for each
 * test, so each test starts with an empty buffer.
 */
package com.dalrevex.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrevex.sdk.bluetooth.ByteManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SORFileUtilsTest {
    /**
     * 400 bytes holds the whole file, and a larger file would overflow the buffer.
     */
    private final ByteBuffer b = ByteBuffer.allocate(400).order(ByteOrder.LITTLE_ENDIAN);

    private SORFileUtilsTest s(int... values) {
        for (int v : values) {
            b.putShort((short) v);
        }
        return this;
    }

    private SORFileUtilsTest i(int... values) {
        for (int v : values) {
            b.putInt(v);
        }
        return this;
    }

    private SORFileUtilsTest t(String chars) {
        b.put(chars.getBytes());
        return this;
    }

    /**
     * A file laid out by hand per SR-4731: the map lists an unknown block first and KeyEvents
     * before FxdParams; two pulse widths, one event, three points.
     */
    private byte[] handLaid() {
        // The map header is "Map\0", revision 200, size 83 and 6 entries. 83 = 12 for the header +
        // 13 (Vendor) + 16 (KeyEvents) + 16 (FxdParams) + 14 (DataPts) + 12 (Cksum). The Vendor
        // size 12 is 7 + 5, and the Cksum size 8 is 6 + 2.
        t("Map\0").s(200).i(83).s(6).t("Vendor\0").s(200).i(12).t("KeyEvents\0").s(200).i(77)
                .t("FxdParams\0").s(200).i(102).t("DataPts\0").s(200).i(26).t("Cksum\0").s(200).i(8);
        t("Vendor\0").t("12345");
        // The single event has number 1, time 100000, attenuation 350 read as 0.35, loss 250 read
        // as 0.25, reflectance -45000 read as -45.0, and code "1F9999" followed by "LS".
        t("KeyEvents\0").s(1, 1).i(100000).s(350, 250).i(-45000).t("1F9999LS").i(0, 0, 0, 0, 0).t("\0")
                .i(0, 0, 0).s(0).i(0, 0);
        // The wavelength 15500 reads back as 15500, there are two pulse widths (100 and 1000), and
        // the group index 150000 reads as 1.5.
        t("FxdParams\0").i(0).t("km").s(15500).i(0, 0).s(2, 100, 1000).i(1000000, 2000000, 3, 3, 150000)
                .s(800).i(1000).s(300).i(0, 50, 0).s(0, 1000, 0, 0, 0, 0).t("ST").i(0, 0, 0, 0);
        // There are 3 points, 1 trace and a scale of 1000. The points 1000, 2000 and 65535 read as
        // -1, -2 and -65.535.
        t("DataPts\0").i(3).s(1).i(3).s(1000, 1000, 2000, 65535);
        // The checksum covers every byte written so far, as in SorWriter.
        t("Cksum\0").s(ByteManager2.crc16(Arrays.copyOf(b.array(), b.position())));
        return Arrays.copyOf(b.array(), b.position());
    }

    @Test
    public void readsTheLayout() {
        SORFileUtils.CSorFileBase sor = SORFileUtils.getInstance().parseSorFile(handLaid());
        SORFileUtils.FixedParas f = sor.fixedParas;
        assertEquals("[100, 1000] 15500 5km 1.5", Arrays.toString(f.vPulseWidth) + " " + f.actualWavelength + " "
                + f.ARDistance + f.distanceUnit + " " + f.groupIndex);
        // 10000 points in 100 us: 10 ns a point, 1.9986 m at a group index of 1.5
        assertEquals(1.9986, f.resolution, 1e-4);
        assertArrayEquals(new float[]{-1, -2, -65.535f}, sor.dataPoints, 1e-6f);
        SORFileUtils.KeyEvent event = sor.keyEvents.get(0);
        // 10 us one way from the front panel
        assertEquals(1998.6, event.distance, 0.1);
        assertEquals("1 0.35 0.25 -45.0 1F9999", event.number + " " + event.attenuation + " " + event.loss + " "
                + event.reflectance + " " + event.code);
    }

    @Test
    public void rejectsDamagedOrForeignBytes() {
        byte[] sor = handLaid();
        byte[] wrong = sor.clone();
        // The last 10 bytes are the final point (2), "Cksum\0" (6) and the CRC (2), so this
        // changes the low byte of the last point and the CRC no longer matches.
        wrong[sor.length - 10]++; // the last data point
        // The cases are a wrong point, a file one byte short, a bare "Map", unrelated text and
        // null, and each must give null.
        for (byte[] bytes : new byte[][]{wrong, Arrays.copyOf(sor, sor.length - 1), "Map".getBytes(),
                "Not a trace file".getBytes(), null}) {
            assertNull(SORFileUtils.getInstance().parseSorFile(bytes));
        }
    }
}

/*
 * Checks the packet framing in ByteManager2. putData appends raw bytes, and paseData returns one
 * reply per complete packet, or null while no packet is whole. packet() builds a frame of AA 55, a
 * type byte, big-endian index, total and payload length, the payload, then the CRC-16. Type 1
 * decodes to GetOtdrResultRawDataReply, while type 2 and any CRC mismatch decode to FailReply.
 */
package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ByteManager2Test {
    private final ByteManager2 manager = new ByteManager2();

    private static byte[] packet(int type, int index, int total, String payload, int crc) {
        byte[] data = payload.getBytes();
        // The header is 9 bytes and the CRC 2, giving 11 bytes beyond the payload. ByteBuffer
        // writes big-endian by default.
        return ByteBuffer.allocate(11 + data.length).put((byte) 0xAA).put((byte) 0x55).put((byte) type)
                .putShort((short) index).putShort((short) total).putShort((short) data.length)
                .put(data).putShort((short) crc).array();
    }

    private static byte[] packet(int type, int index, int total, String payload) {
        return packet(type, index, total, payload, ByteManager2.crc16(payload.getBytes()));
    }

    @Test
    public void crcIsCcittFalse() {
        // 0x29B1 is the standard check value of CRC-16/CCITT-FALSE over "123456789".
        assertEquals(0x29B1, ByteManager2.crc16("123456789".getBytes()));
    }

    @Test
    public void splitPacketWaitsJoinedPacketsComeOneByOne() {
        byte[] first = packet(1, 0, 2, "first");
        // 10 bytes hold the header and only one payload byte, so no packet is whole yet.
        manager.putData(Arrays.copyOfRange(first, 0, 10));
        assertNull(manager.paseData());
        byte[] rest = Arrays.copyOfRange(first, 10, first.length);
        byte[] second = packet(1, 1, 2, "second");
        byte[] joined = Arrays.copyOf(rest, rest.length + second.length);
        System.arraycopy(second, 0, joined, rest.length, second.length);
        // The rest of the first packet and all of the second arrive in one chunk. They come out as
        // two replies in order, then null.
        manager.putData(joined);
        GetOtdrResultRawDataReply reply = (GetOtdrResultRawDataReply) manager.paseData();
        assertEquals(0, reply.index);
        assertEquals(2, reply.total);
        assertArrayEquals("first".getBytes(), reply.data);
        assertArrayEquals("second".getBytes(), ((GetOtdrResultRawDataReply) manager.paseData()).data);
        assertNull(manager.paseData());
    }

    @Test
    public void badCrcAndFailPacketGiveFailReplies() {
        // 0x1234 is not the payload's CRC, and the failure message names index 3.
        manager.putData(packet(1, 3, 5, "data", 0x1234));
        manager.putData(packet(2, 0, 1, "no such file"));
        assertEquals("CRC check failed in packet 3", ((FailReply) manager.paseData()).msg);
        assertEquals("no such file", ((FailReply) manager.paseData()).msg);
    }
}

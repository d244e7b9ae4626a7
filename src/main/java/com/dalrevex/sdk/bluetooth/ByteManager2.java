package com.dalrevex.sdk.bluetooth;

import com.dalrevex.sdk.service.replys.blue.BlueReplyBase;
import com.dalrevex.sdk.service.replys.blue.FailReply;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrResultRawDataReply;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Collects received bytes and takes whole data packets out of them. A packet is 0xAA 0x55, type
 * (1 data, 2 fail), index (u16), total (u16), length (u16), payload, CRC-16/CCITT-FALSE of the
 * payload (u16), all big-endian.
 */
public class ByteManager2 {
    private static final int HEAD = 9;
    private static ByteManager2 byteManager;
    private byte[] buffer = new byte[0];

    public static ByteManager2 getByteManager() {
        if (byteManager == null) {
            byteManager = new ByteManager2();
        }
        return byteManager;
    }

    public synchronized void putData(byte[] data) {
        int old = buffer.length;
        buffer = Arrays.copyOf(buffer, old + data.length);
        System.arraycopy(data, 0, buffer, old, data.length);
    }

    public synchronized void clearData() {
        buffer = new byte[0];
    }

    /**
     * The next whole packet as a reply, or null while none is complete. Bytes before a packet
     * head are dropped.
     */
    public synchronized BlueReplyBase paseData() {
        int start = 0;
        while (start + 1 < buffer.length && !((buffer[start] & 0xFF) == 0xAA && (buffer[start + 1] & 0xFF) == 0x55)) {
            start++;
        }
        buffer = Arrays.copyOfRange(buffer, Math.min(start, buffer.length), buffer.length);
        if (buffer.length < HEAD) {
            return null;
        }
        int length = u16(7);
        if (buffer.length < HEAD + length + 2) {
            return null;
        }
        int type = buffer[2];
        int index = u16(3);
        int total = u16(5);
        byte[] payload = Arrays.copyOfRange(buffer, HEAD, HEAD + length);
        int crc = u16(HEAD + length);
        buffer = Arrays.copyOfRange(buffer, HEAD + length + 2, buffer.length);
        if (crc != crc16(payload)) {
            return new FailReply("CRC check failed in packet " + index);
        }
        if (type == 1) {
            return new GetOtdrResultRawDataReply(index, total, payload);
        }
        return new FailReply(new String(payload, StandardCharsets.UTF_8));
    }

    private int u16(int offset) {
        return ((buffer[offset] & 0xFF) << 8) | (buffer[offset + 1] & 0xFF);
    }

    /**
     * CRC-16/CCITT-FALSE: polynomial 0x1021, start 0xFFFF.
     */
    public static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}

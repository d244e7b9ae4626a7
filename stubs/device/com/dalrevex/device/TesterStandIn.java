package com.dalrevex.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.bluetooth.ByteManager2;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the OTDR tester, a device that is not rebuilt here. It attaches to Robolectric's
 * shared Bluetooth socket, reads the app's command lines and answers them from its own state: its
 * model and version, its files, a simulated fibre and its CWDM channel powers, all set by its
 * caller. One thread reads and writes, flushing every reply.
 */
public class TesterStandIn {
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final int PACKET = 1000;

    public volatile String model = "FHO3000";
    public volatile String version = "V2.1";
    public final SorWriter.Fibre fibre = new SorWriter.Fibre();
    /** The files the tester keeps, by name. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** 18 channel powers (1270 to 1610 nm) and the two modal values, dBm. */
    public volatile float[] powers = new float[20];
    public volatile boolean sdCard = true;
    /** Reads commands and answers none: a tester that does not respond. */
    public volatile boolean silent = false;
    /** The command lines received, in order. */
    public final List<String> received = new ArrayList<>();
    /** The firmware of the last upgrade. */
    public volatile byte[] firmware;
    /** True while a test runs: the tester answers that it is busy. */
    public volatile boolean testing = false;
    /** Milliseconds an averaging test takes. */
    public volatile long testMillis = 100;

    private final DataInputStream in;
    private final OutputStream out;
    private int[] params;
    private byte[] trace;

    private TesterStandIn(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    /**
     * Attaches a tester to the socket that the app's next RFCOMM connection gets.
     */
    public static TesterStandIn attach() throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothEngine.SPP_UUID);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        TesterStandIn tester = new TesterStandIn(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        Thread thread = new Thread(tester::run, "tester-stand-in");
        thread.setDaemon(true);
        thread.start();
        return tester;
    }

    /**
     * Switches the tester off: the app's side of the link reads its end.
     */
    public void powerOff() throws IOException {
        out.close();
    }

    private void run() {
        try {
            String line;
            while ((line = readLine()) != null) {
                synchronized (received) {
                    received.add(line);
                }
                if (!silent) {
                    answer(line);
                }
            }
        } catch (IOException | InterruptedException e) {
            // The link is gone.
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                return null;
            }
            line.write(b);
        }
        return line.toString("UTF-8").trim();
    }

    private void answer(String line) throws IOException, InterruptedException {
        String arg = line.length() > 13 ? line.substring(13) : "";
        if (line.equals("otdr version")) {
            send(testing ? "start wrong" : model + " " + version);
        } else if (line.startsWith("otdr set reg ")) {
            if (testing) {
                send("wrong");
            } else if (!sdCard) {
                send("error no sd");
            } else {
                params = Arrays.stream(arg.split(" ")).mapToInt(Integer::parseInt).toArray();
                send("ok");
            }
        } else if (line.equals("otdr start")) {
            testing = true;
            send("ok");
            send("start");
            if (params[7] != 6666) {
                Thread.sleep(testMillis);
                finishTest();
            }
        } else if (line.equals("otdr test stop")) {
            if (testing) {
                finishTest();
            }
        } else if (line.equals("otdr get data")) {
            sendFile(trace);
        } else if (line.startsWith("otdr get file")) {
            send(String.join(",", files.keySet()) + (files.isEmpty() ? "" : ",") + "end");
        } else if (line.startsWith("otdr get sor ")) {
            sendFile(files.get(arg));
        } else if (line.equals("cwdm get power")) {
            StringBuilder reply = new StringBuilder("power");
            for (float power : powers) {
                reply.append(' ').append(power);
            }
            send(reply.toString());
        } else if (line.startsWith("otdr upgrade ")) {
            upgrade(Integer.parseInt(arg));
        }
    }

    private void finishTest() throws IOException {
        trace = SorWriter.measure(params, fibre);
        files.put(String.format("otdr_%04d.sor", files.size()), trace);
        testing = false;
        send("finish");
    }

    private void upgrade(int size) throws IOException {
        if (size <= 0) {
            send("fail empty firmware");
            return;
        }
        send("ok");
        byte[] data = new byte[size];
        in.readFully(data);
        firmware = data;
        send("finish");
    }

    private void send(String reply) throws IOException {
        write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Data packets carrying the file, or a fail packet when there is none.
     */
    private void sendFile(byte[] file) throws IOException {
        if (file == null) {
            write(packet(2, 0, 1, "no such file".getBytes(StandardCharsets.UTF_8)));
            return;
        }
        int total = (file.length + PACKET - 1) / PACKET;
        for (int i = 0; i < total; i++) {
            write(packet(1, i, total, Arrays.copyOfRange(file, i * PACKET, Math.min(file.length, (i + 1) * PACKET))));
        }
    }

    private static byte[] packet(int type, int index, int total, byte[] payload) {
        return ByteBuffer.allocate(11 + payload.length).put((byte) 0xAA).put((byte) 0x55).put((byte) type)
                .putShort((short) index).putShort((short) total).putShort((short) payload.length)
                .put(payload).putShort((short) ByteManager2.crc16(payload)).array();
    }

    private void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }
}

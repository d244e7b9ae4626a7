/*
 * Tests the callback rules of BluetoothEngine.sendData over the link that LinkTest sets up. A
 * callback given once receives one reply. A callback given with true stays registered and also
 * receives replies to later sends made without a callback. A lost link calls disConnect and clears
 * the connect status, and a closed output stream gives onWriteFailed. Recorder logs each callback
 * as a string.
 */
package com.dalrevex.sdk.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.brarero.otdr.LinkTest;
import com.dalrevex.device.TesterStandIn;
import com.dalrevex.sdk.command.OTDRCommands;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BluetoothEngineTest extends LinkTest {
    static class Recorder implements BluetoothEngine.BluetoothResultCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
            // Trimming strips the line ending, so a reply compares as plain text such as "FHO3000
            // V2.1".
            calls.add(new String(data).trim());
        }

        @Override
        public void disConnect() {
            calls.add("disconnect");
        }

        @Override
        public void onWriteFailed() {
            calls.add("write failed");
        }
    }

    private final BluetoothEngine engine = BluetoothEngine.getBluetoothEngine();
    private final OTDRCommands version = new OTDRCommands("otdr version");

    @Test
    public void onceCallbackGetsOneReplyKeptCallbackGetsAll() throws Exception {
        TesterStandIn tester = connect();
        Recorder once = new Recorder();
        engine.sendData(version, once);
        waitFor(() -> once.calls.size() == 1);
        // A second send without a callback. Once the tester has received both sends, 200 ms more
        // shows the once recorder got no second reply.
        engine.sendData(version, false);
        waitFor(() -> tester.received.size() == 2);
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals("[FHO3000 V2.1]", once.calls.toString());

        Recorder kept = new Recorder();
        engine.sendData(version, kept, true);
        waitFor(() -> kept.calls.size() == 1);
        // No callback is passed, yet the reply still reaches kept, registered by the earlier send.
        engine.sendData(version, true);
        waitFor(() -> kept.calls.size() == 2);
    }

    @Test
    public void lostLinkCallsDisconnect() throws Exception {
        TesterStandIn tester = connect();
        // A silent tester sends no reply that could land before the disconnect.
        tester.silent = true;
        Recorder recorder = new Recorder();
        engine.sendData(version, recorder, true);
        tester.powerOff();
        waitFor(() -> !recorder.calls.isEmpty());
        assertEquals("[disconnect]", recorder.calls.toString());
        assertFalse(engine.getConnectStatus());

        Recorder notConnected = new Recorder();
        // With no link, sendData calls disConnect before returning, so no wait is needed.
        engine.sendData(version, notConnected);
        assertEquals("[disconnect]", notConnected.calls.toString());
    }

    @Test
    public void failedWriteCallsOnWriteFailed() throws Exception {
        connect();
        // Closing the sink of the socket's output stream makes the next write fail.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TesterStandIn.ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothEngine.SPP_UUID)).getOutputStreamSink().close();
        Recorder recorder = new Recorder();
        engine.sendData(version, recorder);
        waitFor(() -> !recorder.calls.isEmpty());
        assertEquals("[write failed]", recorder.calls.toString());
    }
}

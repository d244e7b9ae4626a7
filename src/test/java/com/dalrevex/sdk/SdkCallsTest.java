/*
 * Exercises ControllerEngine's public calls against a TesterStandIn over the link that LinkTest
 * sets up, recording each callback as a string in calls. The tests cover repeated CWDM power
 * readings and stopping them, failures from a silent tester or a closed link, and the model check
 * that gates the auto test. The power callback writes each reading as "wavelength=power" pairs.
 * The test callback records start, fail codes with their state and results.
 */
package com.dalrevex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.brarero.otdr.LinkTest;
import com.dalrevex.device.TesterStandIn;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkCallsTest extends LinkTest {
    /**
     * The engine is a singleton shared by every test, so clearModel is called before each new
     * model case.
     */
    private final ControllerEngine engine = ControllerEngine.getInstance();
    /**
     * The synchronized list lets the test thread poll calls while callbacks add to it.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private final ControllerEngine.GetPowerCallBack powerCallBack = new ControllerEngine.GetPowerCallBack() {
        @Override
        public void bluetoothDisconnect() {
            calls.add("disconnect");
        }

        @Override
        public void onResult(List<ControllerEngine.OpticalPower> opticalPowers) {
            StringBuilder reading = new StringBuilder();
            for (ControllerEngine.OpticalPower power : opticalPowers) {
                // Gives entries such as "1270=-10.0".
                reading.append(power.waveLength).append('=').append(power.opticalPower).append(' ');
            }
            calls.add(reading.toString().trim());
        }

        @Override
        public void onFail() {
            calls.add("fail");
        }
    };

    private final ControllerEngine.OTDRTestCallBack testCallBack = new ControllerEngine.OTDRTestCallBack() {
        @Override
        public void bluetoothDisconnect() {
            calls.add("disconnect");
        }

        @Override
        public void onTestStart() {
            calls.add("start");
        }

        @Override
        public void onFileProgress(int progress) {
        }

        @Override
        public void onFail(int state, String msg) {
            calls.add("fail " + state);
        }

        @Override
        public void onResult(byte[] data) {
            calls.add("result");
        }
    };

    @Test
    public void cwdmPowerEverySecondUntilStopped() throws Exception {
        TesterStandIn tester = connect();
        // The reading runs from 1270 to 1610 nm in 20 nm steps, 18 channels with powers -10 to
        // -27. The last two slots set here do not appear in it.
        for (int i = 0; i < 20; i++) {
            tester.powers[i] = -10 - i;
        }
        engine.setGetPowerCallBack(powerCallBack);
        engine.startGetPower();
        // Waiting for a second reading shows the poll repeats without another start.
        waitFor(() -> calls.size() == 2);
        engine.stopGetPower();
        String reading = calls.get(1);
        assertTrue(reading, reading.startsWith("1270=-10.0 1290=-11.0 1310=-12.0"));
        assertTrue(reading, reading.endsWith("1590=-26.0 1610=-27.0"));
        // With no new entry after 1.5 s, the count stays 2, which shows stopGetPower ended the
        // polling.
        Thread.sleep(1500);
        waitFor(() -> true);
        assertEquals(2, calls.size());

        // A tester that stays silent gives onFail, and a closed link gives bluetoothDisconnect.
        tester.silent = true;
        engine.startGetPower();
        waitFor(() -> calls.contains("fail"));
        engine.stopGetPower();
        closeLink();
        engine.startGetPower();
        waitFor(() -> calls.contains("disconnect"));
        engine.stopGetPower();
    }

    @Test
    public void autoTestChecksTheModel() throws Exception {
        TesterStandIn tester = connect();
        // A CWDM model is refused with state 3 after only the "otdr version" query.
        tester.model = "CWDM";
        engine.otdrAutoTest(testCallBack);
        waitFor(() -> calls.contains("fail 3"));
        assertEquals("[otdr version]", tester.received.toString());
        // The second call fails at once without a new query: the model stays cached until
        // clearModel, and the assert needs no wait.
        engine.otdrAutoTest(testCallBack);
        assertEquals("[fail 3, fail 3]", calls.toString());

        engine.clearModel();
        tester.model = "UNKNOWN";
        engine.otdrAutoTest(testCallBack);
        waitFor(() -> calls.size() == 3);
        assertEquals("fail 3", calls.get(2));

        engine.clearModel();
        // A tester that is already testing gives state 4.
        tester.testing = true;
        engine.otdrAutoTest(testCallBack);
        waitFor(() -> calls.size() == 4);
        assertEquals("fail 4", calls.get(3));

        engine.clearModel();
        tester.testing = false;
        // An FHO3000 passes the check: start is recorded first, then result.
        tester.model = "FHO3000";
        engine.otdrAutoTest(testCallBack);
        waitFor(() -> calls.contains("result"));
        assertEquals("start", calls.get(4));
    }

    @Test
    public void autoTestAfterAFailedModelQuery() throws Exception {
        engine.getDeviceInfo(null);
        connect();
        // The tester's end of the link stops taking bytes, so the model query's write fails.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TesterStandIn.ADDRESS)
                .createRfcommSocketToServiceRecord(BluetoothEngine.SPP_UUID)).getOutputStreamSink().close();
        // A model query whose write fails gives a single fail 3.
        engine.otdrAutoTest(testCallBack);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[fail 3]", calls.toString());
    }
}

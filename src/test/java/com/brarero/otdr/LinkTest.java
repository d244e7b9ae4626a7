package com.brarero.otdr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrevex.device.TesterStandIn;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to the tester stand-in; closes the link after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LinkTest {
    @After
    public void closeLink() {
        BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        ControllerEngine.getInstance().clearModel();
    }

    /**
     * All texts of a view tree, joined by "|".
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Switches Bluetooth on, attaches a tester stand-in and connects the SDK to it.
     */
    public static TesterStandIn connect() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        TesterStandIn tester = TesterStandIn.attach();
        BluetoothEngine.getBluetoothEngine().connect(adapter.getRemoteDevice(TesterStandIn.ADDRESS), new BluetoothEngine.ConnectCallBack() {
            @Override
            public void onConnected(BluetoothDevice bluetoothDevice) {
            }

            @Override
            public void onFail(String msg) {
                fail(msg);
            }
        });
        waitFor(() -> BluetoothEngine.getBluetoothEngine().getConnectStatus());
        return tester;
    }

    /**
     * Runs the main looper, its clock in step with real time, until the condition holds, for at
     * most 5 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}

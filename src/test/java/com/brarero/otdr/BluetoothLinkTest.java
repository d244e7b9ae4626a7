/*
 * Drives the Bluetooth link through the app's screens under Robolectric. One test connects from
 * MainActivity's menu via ConnectBluetoothActivity, then queries device info through
 * ControllerEngine. The other disconnects, once from the menu and once by destroying the main
 * screen. DeviceInfoRecorder turns each callback into a string so assertions can compare what
 * ControllerEngine reported. The tests use LinkTest's connect and waitFor, and its closeLink after
 * each test, because BluetoothEngine and ControllerEngine are shared singletons whose state would
 * otherwise carry from one test to the next.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.brarero.otdr.module.bluetooth.ConnectBluetoothActivity;
import com.brarero.otdr.module.main.MainActivity;
import com.dalrevex.device.TesterStandIn;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothLinkTest extends LinkTest {
    /**
     * Records what ControllerEngine.getDeviceInfo reports.
     */
    static class DeviceInfoRecorder implements ControllerEngine.GetDeviceInfoCallBack {
        /**
         * Callback entries in arrival order: "disconnect", "fail <msg>", or "<deviceType>
         * <softwareVersion>"; the tests wait until the list is non-empty or compare it whole.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void bluetoothDisconnect() {
            calls.add("disconnect");
        }

        @Override
        public void onResult(ControllerEngine.DeviceInfo deviceInfo) {
            calls.add(deviceInfo.deviceType + " " + deviceInfo.softwareVersion);
        }

        @Override
        public void onFail(String msg) {
            calls.add("fail " + msg);
        }
    }

    @Test
    public void connectFromMenuThenDeviceInfo() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.connect_blue);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ConnectBluetoothActivity.class.getName(), intent.getComponent().getClassName());

        // The first launch happens with the adapter still off, so the screen only toasts
        // tip_bluetooth_off and this instance is not used again.
        Robolectric.buildActivity(ConnectBluetoothActivity.class, intent).setup();
        assertEquals(main.get().getString(R.string.tip_bluetooth_off), ShadowToast.getTextOfLatestToast());

        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = adapter.getRemoteDevice(TesterStandIn.ADDRESS);
        shadowOf(paired).setName("Tester");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        TesterStandIn.attach();
        // The second launch comes after the adapter is enabled and TesterStandIn.ADDRESS is
        // paired, so the paired device can be listed.
        ConnectBluetoothActivity activity = Robolectric.buildActivity(ConnectBluetoothActivity.class, intent).setup().get();
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        ListView list = activity.findViewById(R.id.lv_devices);
        // Two entries: the paired tester from the bonded set and the device announced by the
        // ACTION_FOUND broadcast. Clicking position 0 yields "Connected to Tester", so that entry
        // is the paired one.
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(0);
        waitFor(activity::isFinishing);
        assertEquals("Connected to Tester", ShadowToast.getTextOfLatestToast());

        DeviceInfoRecorder recorder = new DeviceInfoRecorder();
        // Answers only over the link set up by the list click; the recorder's first entry must be
        // the tester's type and version.
        ControllerEngine.getInstance().getDeviceInfo(recorder);
        waitFor(() -> !recorder.calls.isEmpty());
        assertEquals("FHO3000 V2.1", recorder.calls.get(0));
    }

    @Test
    public void disconnectFromMenuAndOnDestroy() throws Exception {
        connect();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.diss_connect_blue);
        assertFalse(BluetoothEngine.getBluetoothEngine().getConnectStatus());
        DeviceInfoRecorder recorder = new DeviceInfoRecorder();
        ControllerEngine.getInstance().getDeviceInfo(recorder);
        // With the link closed, getDeviceInfo reports only bluetoothDisconnect, and does so before
        // this line, since nothing is waited for.
        assertEquals("[disconnect]", recorder.calls.toString());

        // Resets ShadowBluetoothDevice's static state before the second connect, which then checks
        // that destroying MainActivity also drops the link.
        ShadowBluetoothDevice.reset();
        connect();
        main.destroy();
        assertFalse(BluetoothEngine.getBluetoothEngine().getConnectStatus());
    }
}

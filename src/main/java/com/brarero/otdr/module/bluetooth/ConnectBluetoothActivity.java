/*
 * Lists Bluetooth devices and connects to the tapped one. Once Bluetooth is on, at start or after
 * the enable request comes back RESULT_OK, the paired devices are listed, a receiver for discovery
 * results is registered and discovery starts. The devices list and the adapter's text rows are
 * appended together, so a row's position indexes the device to connect. The registered flag
 * records that the receiver and discovery were started, so onDestroy only undoes them then.
 */
package com.brarero.otdr.module.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices and those discovery finds; a tap connects to the tester.
 */
public class ConnectBluetoothActivity extends BaseActivity {
    private static final int REQUEST_ENABLE = 1;
    /**
     * Kept in step with adapter: both are only appended to in addDevice, so a tapped row's
     * position is the device's index here.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set only in loadDevices; with no adapter, or when enabling is refused, the receiver is never
     * registered and onDestroy must not unregister it.
     */
    private boolean registered = false;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Discovery can report the same device several times and can report paired devices
            // again; addDevice drops nulls and repeats.
            addDevice(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bluetooth);
        ListView listView = findViewById(R.id.lv_devices);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter only the tip is shown and the list stays empty.
        if (bluetoothAdapter == null) {
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_bluetooth_off));
        } else if (!bluetoothAdapter.isEnabled()) {
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_bluetooth_off));
            // Devices are loaded only when the enable request returns RESULT_OK in
            // onActivityResult.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
        } else {
            loadDevices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE && resultCode == RESULT_OK) {
            loadDevices();
        }
    }

    private void loadDevices() {
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registered = true;
        bluetoothAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality is by hardware address, so a device already listed, paired or
        // found earlier, is not added twice.
        if (device != null && !devices.contains(device)) {
            devices.add(device);
            adapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    private void connect(BluetoothDevice device) {
        // Discovery is stopped before connecting, as a running scan competes with the connection.
        bluetoothAdapter.cancelDiscovery();
        BluetoothEngine.getBluetoothEngine().connect(device, new BluetoothEngine.ConnectCallBack() {
            @Override
            public void onConnected(BluetoothDevice bluetoothDevice) {
                ToastUtil.getInstance().toastShowL(getString(R.string.tip_connect_success, bluetoothDevice.getName()));
                // The screen closes only on success; after onFail it stays open so another device
                // can be tried.
                finish();
            }

            @Override
            public void onFail(String msg) {
                ToastUtil.getInstance().toastShowL(getString(R.string.tip_connect_fail, msg));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registered) {
            unregisterReceiver(foundReceiver);
            bluetoothAdapter.cancelDiscovery();
        }
    }
}

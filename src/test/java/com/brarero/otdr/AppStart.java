package com.brarero.otdr;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.otdr.module.main.MainActivity;
import com.dalrevex.device.TesterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The start (README): Robolectric launches MainActivity, the manifest's launcher, with the tester
 * stand-in attached as a paired Bluetooth device, and prints what its main screen shows. Not a
 * test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice tester = adapter.getRemoteDevice(TesterStandIn.ADDRESS);
        shadowOf(tester).setName("OTDR tester");
        shadowOf(adapter).setBondedDevices(Collections.singleton(tester));
        TesterStandIn.attach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        shadowOf(listView).populateItems();
        System.out.println("== " + activity.getTitle() + " ==");
        for (int i = 0; i < listView.getChildCount(); i++) {
            System.out.println((i + 1) + ". " + ((TextView) listView.getChildAt(i).findViewById(R.id.title_tv)).getText());
        }
    }
}

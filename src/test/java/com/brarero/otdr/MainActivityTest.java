/*
 * Checks MainActivity's main screen under Robolectric: the permissions it requests at start, the
 * titles and icons of its four list entries, which activity each entry opens, and the menu item
 * that opens ConnectBluetoothActivity. The Upgrade entry differs from the others. It first shows a
 * tip dialog, and UpgradeActivity is started only after the dialog's positive button is pressed
 * and the main looper has run.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brarero.otdr.module.bluetooth.ConnectBluetoothActivity;
import com.brarero.otdr.module.main.MainActivity;
import com.brarero.otdr.module.otdr.OTDRDetailsActivity;
import com.brarero.otdr.module.otdr.SorFileActivity;
import com.brarero.otdr.module.ping.PingTestActivity;
import com.brarero.otdr.module.upgrade.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void mainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // getLastRequestedPermission holds the array from the most recent request; containsAll
        // still passes if more than these five are asked for.
        List<String> asked = Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)));
        // Runs pending main-looper work, then drops any activities started during setup, so the
        // later getNextStartedActivity calls see only what the clicks start.
        ShadowLooper.idleMainLooper();
        shadow.clearNextStartedActivities();

        ListView listView = activity.findViewById(R.id.listView);
        shadowOf(listView).populateItems();
        String[] titles = {"OTDR test", "Read SOR file", "Upgrade", "Ping test"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) listView.getChildAt(i).findViewById(R.id.title_tv)).getText().toString());
            assertTrue(((ImageView) listView.getChildAt(i).findViewById(R.id.ic_iv)).getDrawable() != null);
        }
        // Indexed by list position. Position 2 is null and skipped by the loop, because the
        // Upgrade entry starts nothing until its dialog is confirmed.
        Class<?>[] opened = {OTDRDetailsActivity.class, SorFileActivity.class, null, PingTestActivity.class};
        for (int i : new int[]{0, 1, 3}) {
            shadowOf(listView).performItemClick(i);
            assertEquals(opened[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(listView).performItemClick(2);
        assertEquals(null, shadow.getNextStartedActivity());
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tip_need_power_usb), ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work before checking that confirming the dialog started UpgradeActivity.
        ShadowLooper.idleMainLooper();
        assertEquals(UpgradeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        shadow.clickMenuItem(R.id.connect_blue);
        assertEquals(ConnectBluetoothActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}

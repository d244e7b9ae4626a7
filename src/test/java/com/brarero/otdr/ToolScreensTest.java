/*
 * Covers the Upgrade and Ping screens reached from MainActivity's list. The upgrade test goes from
 * no firmware chosen, to a file picked with FileSelectorActivity, to no link. It then sends the
 * file to TesterStandIn and compares the bytes the tester received. The ping test points the Wi-Fi
 * gateway at the loopback address so PingTestActivity prefills it, then pings three times and
 * checks each reply line and the summary. Finally it checks the tips for an empty count and an
 * empty address.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.king.fileselector.FileSelectorActivity;
import com.brarero.otdr.module.main.MainActivity;
import com.brarero.otdr.module.ping.PingTestActivity;
import com.brarero.otdr.module.upgrade.UpgradeActivity;
import com.dalrevex.device.TesterStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class ToolScreensTest extends LinkTest {
    /**
     * Clicks the main list's entry and returns the Intent it starts.
     */
    private static Intent open(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.listView)).performItemClick(position);
        // Position 2 (Upgrade) first shows a tip dialog; its positive button must be pressed and
        // the looper run before the activity start is recorded.
        if (position == 2) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void upgrade() throws Exception {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, open(2)).setup().get();
        TextView upgrade = activity.findViewById(R.id.btn_upgrade);
        upgrade.performClick();
        assertEquals(activity.getString(R.string.tip_no_firmware), ShadowToast.getTextOfLatestToast());

        // 5000 bytes counting 0, 1, 2 and so on, repeating every 256 through the byte cast, so a
        // dropped or reordered block changes the final comparison.
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        // Written into Download under external storage, from where the selector opened by
        // btn_choose returns it.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        Files.write(new File(folder, "fw.bin").toPath(), firmware);
        activity.findViewById(R.id.btn_choose).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(FileSelectorActivity.class, choose).setup().get();
        // Entry 0 is "..", entry 1 the file.
        shadowOf((ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(1);
        // Passes the selector's own result code and Intent back to UpgradeActivity by hand.
        shadowOf(activity).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        upgrade.performClick();
        // A file is chosen but there is no link yet, so the tip is bluetooth_not_connect.
        assertEquals(activity.getString(R.string.bluetooth_not_connect), ShadowToast.getTextOfLatestToast());
        TesterStandIn tester = connect();
        upgrade.performClick();
        TextView result = activity.findViewById(R.id.tv_result);
        String answer = activity.getString(R.string.upgrade_answer, "finish");
        // Success shows upgrade_answer filled with "finish", and the tester's stored firmware must
        // match the file byte for byte.
        waitFor(() -> result.getText().toString().equals(answer));
        assertArrayEquals(firmware, tester.firmware);
    }

    @Test
    public void ping() throws Exception {
        // The Wi-Fi gateway is this machine.
        InetAddress self = InetAddress.getLoopbackAddress();
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = ByteBuffer.wrap(self.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
        PingTestActivity activity = Robolectric.buildActivity(PingTestActivity.class, open(3)).setup().get();
        EditText address = activity.findViewById(R.id.et_address);
        assertEquals(self.getHostAddress(), address.getText().toString());
        EditText count = activity.findViewById(R.id.et_count);
        count.setText("3");
        TextView result = activity.findViewById(R.id.tv_result);
        activity.findViewById(R.id.btn_start).performClick();
        // The result is empty right after the press. Replies arrive later, one line each, followed
        // by the summary formatted with 3, 3 and 0.
        assertEquals("", result.getText().toString());
        String summary = activity.getString(R.string.ping_summary, 3, 3, 0);
        waitFor(() -> result.getText().toString().endsWith(summary + "\n"));
        String[] lines = result.getText().toString().split("\n");
        // Three reply lines plus the summary line.
        assertEquals(4, lines.length);
        for (int i = 0; i < 3; i++) {
            // Reply times vary, so both sides drop their "=N ms" tail before comparing; the second
            // format argument runs from 1 to 3.
            assertEquals(activity.getString(R.string.ping_reply, self.getHostAddress(), i + 1, 0).replace("=0 ms", ""),
                    lines[i].replaceAll("=\\d+ ms$", ""));
        }

        // An empty count only toasts tip_no_count and leaves the earlier result in place; an empty
        // address then toasts tip_no_address.
        count.setText("");
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(activity.getString(R.string.tip_no_count), ShadowToast.getTextOfLatestToast());
        assertTrue(result.getText().toString().endsWith(summary + "\n"));
        address.setText("");
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(activity.getString(R.string.tip_no_address), ShadowToast.getTextOfLatestToast());
    }
}

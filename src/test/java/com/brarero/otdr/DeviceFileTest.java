/*
 * Checks reading SOR files stored on the tester. SorFileActivity opens OTDRDeviceFileActivity for
 * a result; that screen lists the names in TesterStandIn.files, fetches the tapped file over the
 * link and returns a local path. The first test feeds that result back to SorFileActivity and
 * looks for the fibre length in the drawn view. The second shows the failure tips for a file
 * removed after listing and for a closed link.
 */
package com.brarero.otdr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.brarero.otdr.module.otdr.OTDRDeviceFileActivity;
import com.brarero.otdr.module.otdr.SorFileActivity;
import com.dalrevex.device.SorWriter;
import com.dalrevex.device.TesterStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

public class DeviceFileTest extends LinkTest {
    private Intent deviceIntent;
    /**
     * Parameters handed to SorWriter.measure for every file stored on the tester.
     */
    private final int[] params = {100, 1310, 20000, 200, 15, 14685, 5, 4444, 80, 80, -4000, 300};

    /**
     * Opens the device list from SorFileActivity; returns the list's activity.
     */
    private OTDRDeviceFileActivity openDeviceList(SorFileActivity sorFile) {
        sorFile.findViewById(R.id.otdr_device).performClick();
        // Kept in a field because the result must later be delivered back to SorFileActivity with
        // the same Intent that started the request.
        deviceIntent = shadowOf(sorFile).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(OTDRDeviceFileActivity.class, deviceIntent).setup().get();
    }

    /**
     * Text of the latest dialog's message view, where both failure tips appear.
     */
    private static String tip() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tapAFileShowsItsTrace() throws Exception {
        TesterStandIn tester = connect();
        tester.files.put("a.sor", SorWriter.measure(params, tester.fibre));
        // Only b.sor is measured after the fibre is set to 5000 m, so the 5.000 km label below
        // shows that the tapped position 1 was b.sor.
        tester.fibre.lengthM = 5000;
        tester.files.put("b.sor", SorWriter.measure(params, tester.fibre));
        SorFileActivity sorFile = Robolectric.buildActivity(SorFileActivity.class).setup().get();
        OTDRDeviceFileActivity deviceFile = openDeviceList(sorFile);
        ListView list = deviceFile.findViewById(R.id.lv_files);
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(1);
        waitFor(deviceFile::isFinishing);
        ShadowActivity shadow = shadowOf(deviceFile);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("path");
        // The returned path must hold exactly the bytes stored on the tester.
        assertArrayEquals(tester.files.get("b.sor"), Files.readAllBytes(Paths.get(path)));
        shadowOf(sorFile).receiveResult(deviceIntent, Activity.RESULT_OK, shadow.getResultIntent());
        assertTrue(texts(sorFile.findViewById(R.id.odv_view)).contains("Fibre length: 5.000 km"));
    }

    @Test
    public void missingFileAndNoLinkShowTheirFailure() throws Exception {
        TesterStandIn tester = connect();
        tester.files.put("a.sor", SorWriter.measure(params, tester.fibre));
        SorFileActivity sorFile = Robolectric.buildActivity(SorFileActivity.class).setup().get();
        OTDRDeviceFileActivity deviceFile = openDeviceList(sorFile);
        ListView list = deviceFile.findViewById(R.id.lv_files);
        waitFor(() -> list.getCount() == 1);
        // Emptying the files after the list is shown makes the fetch fail; the tester's message
        // appears as a tip and the activity stays open.
        tester.files.clear();
        shadowOf(list).performItemClick(0);
        waitFor(() -> tip().equals("no such file"));
        assertFalse(deviceFile.isFinishing());

        // With the link closed, opening the list shows bluetooth_not_connect at once, without any
        // waiting.
        closeLink();
        openDeviceList(sorFile);
        assertEquals(sorFile.getString(R.string.bluetooth_not_connect), tip());
    }
}

/*
 * Drives SorFileActivity under Robolectric along the three routes a trace takes into it: a pick
 * from the local file list, a VIEW intent with a file or content URI, and a reload after the
 * threshold screen returns. It then checks what the trace view shows. Test traces come from
 * SorWriter.measure and are written by file() under the external storage directory at
 * Const.FILE_PATH. shown() flattens a view tree into one string, so each assertion compares a
 * single text in which a red cell is marked with "!". pick() replays the whole selector round
 * trip, so the activity receives the selector's own result intent.
 */
package com.brarero.otdr.module.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.king.fileselector.FileSelectorActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.constant.Const;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.util.FileUtil;
import com.brarero.otdr.util.OTDRParamsUtils;
import com.dalrevex.device.SorWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SorFileActivityTest {
    /**
     * A 10 km fibre in a 20 km test: a splice at 3 km (0.5 dB), a connector at 6 km (0.3 dB, -45 dB).
     */
    private static byte[] sor() {
        // Defaults come from SorWriter.Fibre: a 10000 m fibre at 0.35 dB/km. Each event is
        // {distance m, loss dB, reflectance dB}, where a reflectance of 0 means non-reflective.
        SorWriter.Fibre fibre = new SorWriter.Fibre();
        fibre.events.add(new double[]{3000, 0.5, 0});
        fibre.events.add(new double[]{6000, 0.3, -45});
        // The params follow the "otdr set reg" order: 500 ns pulse, 1310 nm, 20000 m range, 100 cm
        // resolution, 15 s, index 1.4682, 5 dB end threshold, test type 4444, and event thresholds
        // ×100 of 0.8, 0.8, -40 and 3 dB. The 20 km range lies past the 10 km end, so measure
        // appends a fibre-end event at 10 km with -14 dB reflectance.
        return SorWriter.measure(new int[]{500, 1310, 20000, 100, 15, 14682, 5, 4444, 80, 80, -4000, 300}, fibre);
    }

    private static File file(String name, byte[] data) throws IOException {
        // The tests later find these files by name in the list the Local button opens.
        return FileUtil.byte2File(data, Environment.getExternalStorageDirectory() + Const.FILE_PATH, name);
    }

    /**
     * The texts shown in the view, each followed by "|", a red one led by "!".
     */
    private static String shown(View view) {
        StringBuilder s = new StringBuilder();
        // Only visible, non-empty TextViews count, so hidden panels and blank labels drop out of
        // the string. Text whose colour equals Color.RED exactly is led by "!".
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            s.append(text.getCurrentTextColor() == Color.RED ? "!" : "").append(text.getText()).append('|');
        }
        // The walk is depth-first with children in order, so the string follows layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * Local, a tap on the file in the file list, its result back to the activity.
     */
    private static void pick(SorFileActivity activity, String name) {
        // The intent the Local button starts serves twice: it builds the selector and it is the
        // request handed back through receiveResult.
        activity.otdrLocal.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity selector = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        // The row position is the name's index among the list's texts split on "|". This matches
        // the row only while each row shows exactly one text. A missing name gives -1.
        list.performItemClick(null, Arrays.asList(shown(list).split("\\|")).indexOf(name), 0);
        // Delivers the selector's result code and intent to the activity as an activity result.
        shadowOf(activity).receiveResult(intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
    }

    @Test
    public void openLocalFile() throws IOException {
        byte[] data = sor();
        file("a.sor", data);
        file("b.txt", data);
        // c.sor holds only the first half of a valid trace.
        file("c.sor", Arrays.copyOf(data, data.length / 2));
        SorFileActivity activity = Robolectric.buildActivity(SorFileActivity.class).setup().get();
        assertNull(activity.getSupportActionBar());
        pick(activity, "a.sor");
        // These clicks open the event table and the result summary, which are otherwise absent
        // from shown().
        activity.otdrEvent.performClick();
        activity.otdrResult.performClick();
        String shown = shown(activity.odvView);
        assertTrue(shown, shown.startsWith("A: 0.000 km B: 10.000 km"));
        // A total is the attenuation up to the event plus the losses of earlier events: 3 × 0.35 =
        // 1.050, then 6 × 0.35 + 0.5 = 2.600, then 10 × 0.35 + 0.5 + 0.3 = 4.300. Under these
        // thresholds only the last total and the summary are red, and the summary reads Fail.
        assertEquals("No.|Type|Distance (km)|Loss (dB)|Reflectance (dB)|Total loss (dB)|"
                + "1|Non-reflective|3.000|0.500|--|1.050|2|Reflective|6.000|0.300|-45.00|2.600|3|Fibre end|10.000|0.000|-14.00|!4.300|"
                + "!Fibre length: 10.000 km\nTotal loss: 4.300 dB\nEvents: 3\nFail|", shown.substring(shown.indexOf("No.")));

        // A non-.sor pick shows the tip_no_sor toast and leaves the previous trace on screen
        // unchanged.
        pick(activity, "b.txt");
        assertEquals(activity.getString(R.string.tip_no_sor), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, shown(activity.odvView));
        // A truncated .sor empties the view instead of keeping the old trace.
        pick(activity, "c.sor");
        assertEquals("", shown(activity.odvView));
    }

    @Test
    public void openFromOtherApp() throws IOException {
        // Provider answers every query with this path in a _data column, so the content URI below
        // leads to the same file as the file URI.
        Provider.path = file("v.sor", sor()).getPath();
        Robolectric.setupContentProvider(Provider.class, "test.files");
        // Only the splice threshold is lowered, to 0.3 dB. The 0.5 dB splice then exceeds it, and
        // its loss cell is red ("!0.500"), unlike in openLocalFile.
        OTDRLightEyeParamsModel thresholds = new OTDRLightEyeParamsModel();
        thresholds.setSpliceLoss(0.3f);
        OTDRParamsUtils.getInstance().saveOtdrParams(thresholds);
        // Each URI must resolve through the package manager to SorFileActivity and load the same
        // trace.
        for (Uri uri : new Uri[]{Uri.parse("file://" + Provider.path), Uri.parse("content://test.files/v")}) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            assertEquals(SorFileActivity.class.getName(),
                    RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            SorFileActivity activity = Robolectric.buildActivity(SorFileActivity.class, intent).setup().get();
            assertTrue(shown(activity.odvView).startsWith("A: 0.000 km B: 10.000 km"));
            activity.otdrEvent.performClick();
            assertTrue(shown(activity.odvView).contains("|3.000|!0.500|"));
        }
    }

    /**
     * path is static because setupContentProvider creates the instance itself, so the test sets
     * the value on the class beforehand.
     */
    public static class Provider extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * The uri, projection, selection and order are ignored, and every query yields the same
         * single row.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private static void touch(View chart, float at) {
        // Sends only ACTION_DOWN at x = at × (width − 1) and y = 5. On the 20 km range, 0.25 lands
        // at 5 km and 0.4 at 8 km.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at * (chart.getWidth() - 1), 5, 0));
    }

    @Test
    public void cursorsAndPanels() throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file("c.sor", sor())));
        SorFileActivity activity = Robolectric.buildActivity(SorFileActivity.class, intent).setup().get();
        // The chart is the first child of odvView.
        View chart = activity.odvView.getChildAt(0);
        // The steps end with A at 5 km and B at 8 km, as the regex below expects.
        touch(chart, 0.25f);
        activity.btA.performClick();
        touch(chart, 0.25f);
        activity.btB.performClick();
        touch(chart, 0.4f);
        // B−A: 3 km of 0.35 dB/km and the connector's 0.3 dB
        assertTrue(shown(activity.odvView).matches("A: 5.000 km B: 8.000 km B−A: 3.000 km -1\\.3\\d\\d dB\\|"));

        // Each press of the event or result button toggles its panel: the first press shows it and
        // the second hides it.
        activity.otdrEvent.performClick();
        assertTrue(shown(activity.odvView).contains(" dB|No.|"));
        activity.otdrEvent.performClick();
        activity.otdrResult.performClick();
        // With the table hidden, only the cursor line and the red summary remain.
        assertTrue(shown(activity.odvView).matches(".* dB\\|!Fibre length[^|]*\\|"));
        activity.otdrResult.performClick();
        // With both panels hidden, the cursor line is the last text shown.
        assertTrue(shown(activity.odvView).endsWith(" dB|"));
    }

    private static void set(View set, String value) {
        // The clicked row opens an AlertDialog whose custom view holds the EditText as its first
        // child.
        set.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the positive button before the next read of the values.
        ShadowLooper.idleMainLooper();
    }

    private static String values(ModifyThresholdActivity m) {
        // Joins the four value views, each read as "value unit|".
        return shown(m.tvSetNumber1) + shown(m.tvSetNumber2) + shown(m.tvSetNumber3) + shown(m.tvSetNumber4);
    }

    @Test
    public void modifyThresholds() throws IOException {
        file("t.sor", sor());
        SorFileActivity activity = Robolectric.buildActivity(SorFileActivity.class).setup().get();
        pick(activity, "t.sor");
        activity.otdrEvent.performClick();
        assertTrue(shown(activity.odvView).contains("|3.000|0.500|--|1.050|"));
        activity.otdrSetting.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ModifyThresholdActivity m = Robolectric.buildActivity(ModifyThresholdActivity.class, intent).setup().get();
        assertNull(m.getSupportActionBar());
        // These match the default thresholds 0.8, 0.8, -40 and 3 dB. The fourth value shows two
        // digits, so "9" appears as "09" below.
        String defaults = "0.8 dB|0.8 dB|-40 dB|03 dB|";
        assertEquals(defaults, values(m));
        set(m.tvSet1, "0.3");
        set(m.tvSet2, "0.5");
        set(m.tvSet3, "-50");
        set(m.tvSet4, "9");
        assertEquals("0.3 dB|0.5 dB|-50 dB|09 dB|", values(m));
        // Reset puts the defaults back on screen.
        m.tvReset.performClick();
        assertEquals(defaults, values(m));

        set(m.tvSet1, "0.3");
        // OK finishes the screen with a result. Passing that result to the activity redraws the
        // trace with splice 0.3 dB, which turns the 0.500 loss red.
        m.btnOk.performClick();
        assertTrue(m.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertTrue(shown(activity.odvView).contains("|3.000|!0.500|--|1.050|"));
        // A fresh threshold screen reads back the saved values, and only the first has changed.
        m = Robolectric.buildActivity(ModifyThresholdActivity.class, intent).setup().get();
        assertEquals("0.3 dB|0.8 dB|-40 dB|03 dB|", values(m));
    }
}

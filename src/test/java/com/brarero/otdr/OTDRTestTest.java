/*
 * Exercises OTDRDetailsActivity against a connected TesterStandIn. Each test opens the screen
 * after LinkTest's connect, then starts a measurement in one of two ways: through
 * OTDRSettingActivity, or by handing a params string straight back as the settings result. It then
 * watches dialogs, toasts, files written under external storage and the commands the tester
 * received. The tester's fields testMillis, testing, sdCard and silent, and its powerOff call, set
 * how it answers. Saved traces go to a folder built from the save path plus
 * OTDRDetailsActivity.getNowDateShort().
 */
package com.brarero.otdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarero.otdr.module.otdr.OTDRDetailsActivity;
import com.brarero.otdr.module.otdr.OTDRSaveSettingActivity;
import com.brarero.otdr.module.otdr.OTDRSettingActivity;
import com.dalrevex.device.TesterStandIn;
import com.dalrevex.sdk.util.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

public class OTDRTestTest extends LinkTest {
    private TesterStandIn tester;
    private ActivityController<OTDRDetailsActivity> controller;
    private OTDRDetailsActivity screen;

    @Before
    public void openScreen() throws Exception {
        tester = connect();
        controller = Robolectric.buildActivity(OTDRDetailsActivity.class).setup();
        screen = controller.get();
    }

    /**
     * All texts in the latest dialog's window, joined by LinkTest.texts, so checks can search the
     * whole dialog with contains.
     */
    private static String dialog() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Clicks the child at position inside the ViewGroup labelsId; choices on the settings screen
     * are made this way.
     */
    private static void pick(Activity activity, int labelsId, int position) {
        ((ViewGroup) activity.findViewById(labelsId)).getChildAt(position).performClick();
    }

    /**
     * Opens the settings from the screen, lets choose pick labels, presses Start and hands the
     * result back; returns the "params" sent.
     */
    private String startFromSettings(Consumer<OTDRSettingActivity> choose) {
        screen.findViewById(R.id.otdr_start).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        OTDRSettingActivity settings = Robolectric.buildActivity(OTDRSettingActivity.class, intent).setup().get();
        choose.accept(settings);
        settings.findViewById(R.id.btn_start).performClick();
        // The settings result is delivered to the screen by hand through receiveResult, together
        // with the same request Intent.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        return shadowOf(settings).getResultIntent().getStringExtra("params");
    }

    /**
     * Skips OTDRSettingActivity: presses Start, then answers the pending request with the given
     * params as if the settings screen had returned them.
     */
    private void startWith(String params) {
        screen.findViewById(R.id.otdr_start).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("params", params));
    }

    /**
     * The path is concatenated as given, so it carries its own slashes; for example "/OTDR/" gives
     * <storage root>/OTDR/<date>.
     */
    private File folder(String path) {
        return new File(Environment.getExternalStorageDirectory() + path + OTDRDetailsActivity.getNowDateShort());
    }

    @Test
    public void averagingTestCountsDownAndSavesTheTrace() throws Exception {
        assertNull(screen.getSupportActionBar());
        tester.testMillis = 5000;
        String params = startFromSettings(settings -> {
            pick(settings, R.id.labels_model, 1);
            pick(settings, R.id.labels_range, 3);
            pick(settings, R.id.labels_plusWidth, 2);
        });
        // The exact string sent after the three picks; the saved name sor_1310_100ns_20km matches
        // its 1310, 100 and 20000 values.
        assertEquals("100 1310 20000 50 15 14685 3 4444 80 80 -4000 300", params);
        assertTrue(dialog().contains(screen.getString(R.string.tip_otdr_ready)));
        waitFor(() -> dialog().contains(screen.getString(R.string.tip_countdown) + "15s"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(screen.getString(R.string.file_save)));
        File saved = new File(folder("/OTDR/"), "sor_1310_100ns_20km_0000.sor");
        assertEquals(screen.getString(R.string.file_save) + saved, ShadowToast.getTextOfLatestToast());
        assertTrue(saved.exists());
    }

    @Test
    public void saveSettingsChangeWhatTheNextTestSaves() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A GPS fix of 22.5, 114, which the rb_gps option later puts into the file name as
        // 22.500000_114.000000.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        // A new screen is built after the permission and location are set; the one from openScreen
        // was created without them.
        controller = Robolectric.buildActivity(OTDRDetailsActivity.class).setup();
        screen = controller.get();
        screen.findViewById(R.id.btn_save).performClick();
        OTDRSaveSettingActivity saveSetting = Robolectric.buildActivity(OTDRSaveSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((TextView) saveSetting.findViewById(R.id.et_path)).setText("Traces");
        saveSetting.findViewById(R.id.rb_gps).performClick();
        saveSetting.findViewById(R.id.btn_save).performClick();
        // SORIndex is stored as 9999, yet the file checked below still ends in 0000.
        PreferenceManager.getInstance().setValue("SORIndex", "9999");
        // Auto mode sends 0 for the pulse width and the range.
        assertEquals("0 1310 0 50 15 14685 3 4444 80 80 -4000 300", startFromSettings(settings -> { }));
        File saved = new File(folder("/Traces/"), "sor_22.500000_114.000000_0000.sor");
        waitFor(saved::exists);

        screen.findViewById(R.id.btn_save).performClick();
        saveSetting = Robolectric.buildActivity(OTDRSaveSettingActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Clicking cb_auto_save turns saving off for the next run: once it finishes, no save toast
        // appears and the folder still holds only the first trace.
        saveSetting.findViewById(R.id.cb_auto_save).performClick();
        saveSetting.findViewById(R.id.btn_save).performClick();
        // Clears earlier toasts so the null check below sees only what this run shows.
        ShadowToast.reset();
        startFromSettings(settings -> { });
        // The run counts as finished once the tester has been asked for its data and isStart is
        // false.
        waitFor(() -> tester.received.contains("otdr get data") && !screen.isStart);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder("/Traces/").list().length);
        controller.destroy();
        // Destroying the screen must also remove its location listeners.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void closingTheScreenEndsTheCountdown() throws Exception {
        tester.testMillis = 20000;
        startWith("100 1310 20000 50 15 14685 3 4444 80 80 -4000 300");
        String countdown = screen.getString(R.string.tip_countdown);
        waitFor(() -> dialog().contains(countdown + "15s"));
        // The screen is destroyed while the countdown shows 15s. After 1.5 s of real time and a
        // looper run, the dialog text must still read 15s.
        controller.destroy();
        Thread.sleep(1500);
        waitFor(() -> true);
        assertTrue(dialog().contains(countdown + "15s"));
    }

    @Test
    public void realTimeTestRunsUntilStop() throws Exception {
        // Picking labels_type position 1 gives a run whose dialog shows a Stop button; pressing it
        // sends "otdr test stop" and the trace is still saved.
        startFromSettings(settings -> pick(settings, R.id.labels_type, 1));
        waitFor(() -> dialog().contains(screen.getString(R.string.stop)));
        stopButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(screen.getString(R.string.file_save)));
        assertTrue(tester.received.contains("otdr test stop"));
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals R.string.stop;
     * returns null if none is found.
     */
    private View stopButton(View view) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(screen.getString(R.string.stop))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = stopButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void failuresShowTheirTips() throws Exception {
        String params = "0 1310 0 50 15 14685 3 4444 80 80 -4000 300";
        // Each tester flag is set before a start and checked against its tip: testing gives
        // tip_testing_wait, and sdCard false gives tip_error_no_sd.
        tester.testing = true;
        startWith(params);
        waitFor(() -> dialog().contains(screen.getString(R.string.tip_testing_wait)));
        tester.testing = false;
        tester.sdCard = false;
        startWith(params);
        waitFor(() -> dialog().contains(screen.getString(R.string.tip_error_no_sd)));
        tester.silent = true;
        startWith(params);
        // With silent set, once tester.received holds three entries, advancing the looper clock by
        // 10 s without real waiting brings up tip_timeout.
        waitFor(() -> tester.received.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(dialog().contains(screen.getString(R.string.tip_timeout)));
        // Turning the tester off drops the link, which the screen reports as
        // bluetooth_not_connect.
        tester.powerOff();
        waitFor(() -> dialog().contains(screen.getString(R.string.bluetooth_not_connect)));
    }

    @Test
    public void autoButtonRunsTheAutoTest() throws Exception {
        // The auto button needs no settings screen; the tester must receive this exact set reg
        // command, and the trace is saved.
        screen.findViewById(R.id.otdr_auto).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(screen.getString(R.string.file_save)));
        assertTrue(tester.received.contains("otdr set reg 0 1310 500000 50000 30 14685 3 4444"));
    }
}

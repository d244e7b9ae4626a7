/*
 * Runs OTDR tests through the ControllerEngine, draws the returned SOR trace on an OTDRDetailView,
 * and can save the raw bytes to storage. A test starts either from the auto button or from the
 * settings screen's result string. Both paths reset state in prepareTest, call the engine with
 * otdrTestCallBack, and then arm the run in testRequested. The callback drives the UI: onTestStart
 * shows a one-second countdown on a Timer, and a Handler watchdog reports a timeout if the dialog
 * is still up ten seconds after the countdown ends. onFileProgress replaces the countdown with
 * transfer progress, and onResult parses and charts the file. GPS coordinates gathered in the
 * background can name saved files.
 */
package com.brarero.otdr.module.otdr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.constant.Const;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.util.DialogUtil;
import com.brarero.otdr.util.FileUtil;
import com.brarero.otdr.util.OTDRParamsUtils;
import com.brarero.otdr.util.TipDialogUtil;
import com.brarero.otdr.widget.OTDRDetailView;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.pojo.otdr.ODTRChartDTO;
import com.dalrevex.sdk.service.replys.otdr.GetOtdrCalulationResultDataReply;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.SORFileUtils;
import com.dalrevex.sdk.util.ToastUtil;
import com.maning.mndialoglibrary.MProgressBarDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OTDRDetailsActivity extends BaseActivity {
    //布局
    @BindView(R.id.odv_view)
    OTDRDetailView odvView;
    @BindView(R.id.otdr_auto)
    Button otdrAuto;
    @BindView(R.id.otdr_start)
    Button otdrStart;
    @BindView(R.id.bt_A)
    Button btA;
    @BindView(R.id.bt_B)
    Button btB;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.otdr_result)
    Button otdrResult;
    @BindView(R.id.otdr_event)
    Button otdrEvent;

    GetOtdrCalulationResultDataReply tempResult;

    /**
     * Chart parameters handed to odvView.setSorData with each result. testRequested loads them
     * from OTDRParamsUtils and falls back to a fresh default model when none are stored.
     */
    OTDRLightEyeParamsModel eyeParamsModel;

    //文件转换的数据
    List<ODTRChartDTO> firstList;
    List<ODTRChartDTO> secondList;

    @BindView(R.id.ll_v)
    LinearLayout llV;

    //测试返回的SOR文件二进制数组
    private byte[] bluetoothArray = null;

    //progressBar
    MProgressBarDialog mProgressBarDialog;

    /**
     * Which of the A and B buttons is highlighted. At most one is true at a time, because each
     * click handler clears the other.
     */
    boolean isA = false;
    boolean isB = false;

    /**
     * testTime is the countdown length in seconds: 30 for the auto test, params[4] for a
     * configured test. nowTestTime counts the seconds elapsed. testTime must be above zero,
     * because the countdown percentage divides by it.
     */
    int testTime = 0;
    int nowTestTime = 0;

    //获取GPS
    String strLatitude = "";
    String strLongitude = "";

    //是否正在测试
    public boolean isStart = false;

    /**
     * 4444 for the auto test, params[7] for a configured test. The value 6666 makes onTestStart
     * offer a stop dialog instead of a countdown.
     */
    private int testType = 0;

    /**
     * Posts the timeout watchdog on the main thread. onFileProgress, onFail, bluetoothDisconnect
     * and onDestroy remove it again.
     */
    private Handler handler = new Handler();

    String TAG = "GPS";

    //GPS监听，关闭页面时移除
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //获得窗口对象
        Window myWindow = this.getWindow();
        //设置Flag标识
        myWindow.setFlags(flag, flag);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Content is set only after the no-title feature request, because Android rejects that
        // request once content exists.
        setContentView(R.layout.activity_otdr_detail);

        // On Android 9 and later, the full-screen window also extends into the display cutout area
        // on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // Binding must follow setContentView so the annotated views can be found. initView and
        // initListener rely on those fields being set.
        ButterKnife.bind(this);
        initView();
        initListener();

    }

    private void initView() {
        // Toggling A either highlights it and selects line state 1, or clears it back to 0. Either
        // way B loses its highlight, so only one marker button is lit.
        btA.setOnClickListener(view -> {
            if (isA) {
                btA.setTextColor(Color.parseColor("#000000"));
                isA = false;
                odvView.setLineState(0);
            } else {
                btA.setTextColor(Color.parseColor("#1E90FF"));
                isA = true;
                odvView.setLineState(1);
            }

            if (isB) {
                btB.setTextColor(Color.parseColor("#000000"));
                isB = false;
            }
        });
        // Mirror of the A handler, with a red highlight and line state 2. It clears A's highlight.
        btB.setOnClickListener(view -> {
            if (isB) {
                btB.setTextColor(Color.parseColor("#000000"));
                isB = false;
                odvView.setLineState(0);
            } else {
                btB.setTextColor(Color.parseColor("#FF0000"));
                isB = true;
                odvView.setLineState(2);
            }
            if (isA) {
                btA.setTextColor(Color.parseColor("#000000"));
                isA = false;
            }
        });

        // Flips the event list between visible and gone. The button text names the action the next
        // click will take.
        otdrEvent.setOnClickListener(view -> {
            if (odvView.getEventListVisiable() == View.VISIBLE) {
                otdrEvent.setText(getString(R.string.title_show_events));
                odvView.setEventListVisiable(View.GONE);

            } else {
                otdrEvent.setText(getString(R.string.tip_hide_event));
                odvView.setEventListVisiable(View.VISIBLE);

            }
        });
        // The button listeners above are registered before the permission check, so they work even
        // when this method returns early without location.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        //没有定位权限时不获取位置
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Updates come from the GPS provider at most every 1000 ms, and only after 100 m of
        // movement. Each fix overwrites both coordinate strings. The listener is kept in a field
        // so onDestroy can unregister it.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                //纬度
                strLatitude = new DecimalFormat("0.000000").format(location.getLatitude());
                //经度
                strLongitude = new DecimalFormat("0.000000").format(location.getLongitude());
                Log.e(TAG, "纬度："+strLatitude);
                Log.e(TAG, "经度："+strLongitude);
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });
        // Seeds the coordinates from the last cached GPS fix, if there is one, so a file saved
        // before the first update still carries a position.
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(null != lastLocation){
            strLatitude = new DecimalFormat("0.000000").format(lastLocation.getLatitude());
            strLongitude = new DecimalFormat("0.000000").format(lastLocation.getLongitude());
            Log.e(TAG, "纬度："+strLatitude);
            Log.e(TAG, "经度："+strLongitude);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings screen launched with request code 100 is handled. Its "params" extra
        // is a space-separated list of at least twelve integers, passed in order to otdrTest.
        // Index 4 also sets the countdown length, and index 7 sets the test type.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String result = data.getStringExtra("params");
            System.out.println(">>>>>>" + result);
            // State is reset before the engine is called, so callbacks for the new test find empty
            // buffers and a cleared chart.
            prepareTest();
            String[] params = result.split(" ");
            testTime = Integer.valueOf(params[4]);
            ControllerEngine.getInstance().otdrTest(Integer.valueOf(params[0]),
                    Integer.valueOf(params[1]),
                    Integer.valueOf(params[2]),
                    Integer.valueOf(params[3]),
                    Integer.valueOf(params[4]),
                    Integer.valueOf(params[5]),
                    Integer.valueOf(params[6]),
                    Integer.valueOf(params[7]),
                    Integer.valueOf(params[8]),
                    Integer.valueOf(params[9]),
                    Integer.valueOf(params[10]),
                    Integer.valueOf(params[11]), otdrTestCallBack);

            testRequested(Integer.valueOf(params[7]));
        }

    }

    /**
     * Shows the preparing tip, then wipes the chart and all per-test buffers. Both start paths
     * call it before contacting the engine.
     */
    private void prepareTest() {
        TipDialogUtil.getInstance().tipShowLoading(this, getResources().getString(R.string.tip_otdr_ready));
        odvView.clearChartData();
        tempResult = null;
        firstList = new ArrayList<>();
        secondList = new ArrayList<>();
        bluetoothArray = null;
    }

    /**
     * Arms the run so onTestStart reacts, and records the type that chooses between countdown and
     * stop dialog. It also takes the chart parameters that are used when the result is drawn.
     */
    private void testRequested(int type) {
        isStart = true;
        testType = type;
        eyeParamsModel = OTDRParamsUtils.getInstance().getOtdrParams();
        if (eyeParamsModel == null) {
            eyeParamsModel = new OTDRLightEyeParamsModel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown, its watchdog and the GPS updates end with the screen.
        if (timer != null)
            timer.cancel();
        handler.removeCallbacks(runnable);
        if (locationListener != null)
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }


    private void initListener() {
        // The auto test's parameters hold a test time of 30 s and the averaging type.
        otdrAuto.setOnClickListener(v -> {
            prepareTest();
            testTime = 30;
            ControllerEngine.getInstance().otdrAutoTest(otdrTestCallBack);
            testRequested(4444);
        });
        otdrStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen's reply comes back in onActivityResult under request code
                // 100.
                Intent intent = new Intent(OTDRDetailsActivity.this, OTDRSettingActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        otdrResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the simple view. The button text names the mode a further click switches
                // to.
                if (odvView.getSimpleModel()) {
                    otdrResult.setText(R.string.otdr_chart);
                    odvView.setSimpleModel(View.GONE);
                } else {
                    otdrResult.setText(R.string.otdr_sample);
                    odvView.setSimpleModel(View.VISIBLE);
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the save settings screen; nothing is returned to this activity.
                Intent intent = new Intent(OTDRDetailsActivity.this, OTDRSaveSettingActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Handles the engine events for both start paths. The countdown and watchdog assume the order
     * onTestStart, then onFileProgress while the SOR file transfers, then onResult. onFail and
     * bluetoothDisconnect share the same teardown.
     */
    ControllerEngine.OTDRTestCallBack otdrTestCallBack = new ControllerEngine.OTDRTestCallBack() {
        @Override
        public void onResult(byte[] otdrResult) {

            // The countdown stops and the progress dialog closes before parsing, so a result
            // arriving mid-countdown ends the countdown at once. This relies on onTestStart or the
            // stop dialog having built mProgressBarDialog.
            if (timer != null)
                timer.cancel();
            if (mProgressBarDialog.isShowing())
                mProgressBarDialog.dismiss();
            isStart = false;
            // The raw bytes are kept for updateChart to save. A parse failure leaves them stored
            // but draws and saves nothing.
            bluetoothArray = otdrResult;
            SORFileUtils.CSorFileBase mEasySorFile = SORFileUtils.getInstance().parseSorFile(otdrResult);
            if (mEasySorFile == null) {
                ToastUtil.getInstance().toastShowL(getResources().getString(R.string.tip_parse_error));
                return;
            }

            updateChart(mEasySorFile);
        }

        @Override
        public void onFileProgress(int progress) {
            // The first transfer progress closes the loading tip and ends both the countdown and
            // the watchdog. The progress dialog then shows the percent received.
            TipDialogUtil.getInstance().dismiss();
            if (timer != null)
                timer.cancel();
            handler.removeCallbacks(runnable);
            mProgressBarDialog.showProgress(progress, getResources().getString(R.string.tip_file_transfer) + progress + "%");
        }

        @Override
        public void onTestStart() {
            // Ignores starts that no testRequested call has armed, and starts that arrive after
            // the run ended.
            if (!isStart) {
                return;
            }
            // A dialog left over from an earlier run is closed before a fresh one is built.
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
            // Any type other than 6666 gets a countdown dialog, and 6666 gets a stop button
            // instead.
            if (testType != 6666) {
                mProgressBarDialog = new MProgressBarDialog.Builder(OTDRDetailsActivity.this)
                        .setStyle(1)
                        .build();
                if (timer != null)
                    timer.cancel();
                timer = new Timer();

                // Runs on the Timer thread once a second. UI work is posted to the main thread,
                // which shows the percent and the seconds left and advances nowTestTime. With
                // testTime 30, the tick at nowTestTime 15 shows 50% and 15s left.
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // The loading tip is closed on the first tick only.
                        if (nowTestTime == 0) {
                            TipDialogUtil.getInstance().dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBarDialog.showProgress(nowTestTime * 100 / testTime, getString(R.string.tip_countdown) + (testTime - nowTestTime) + "s");
                                nowTestTime++;
                            }
                        });

                        // Once the elapsed count reaches testTime, the countdown stops and the
                        // watchdog is armed for ten seconds. If the dialog is still showing then,
                        // it reports a timeout.
                        if (nowTestTime >= testTime) {
                            timer.cancel();
                            handler.postDelayed(runnable, 10000);
                        }

                    }
                };
                nowTestTime = 0;
                // The first tick comes after 3.8 s, then one every second. nowTestTime is reset
                // just before, so each test counts from zero.
                timer.schedule(timerTask, 3800, 1000);
            } else {
                TipDialogUtil.getInstance().dismiss();
                // The stop button asks the engine to stop and shows a waiting tip. It also builds
                // a fresh progress dialog for the transfer and result callbacks that follow.
                DialogUtil.showOTDRStopDialog(OTDRDetailsActivity.this, view -> {
                    ControllerEngine.getInstance().otdrTestStop();
                    TipDialogUtil.getInstance().tipShowLoading(OTDRDetailsActivity.this, getResources().getString(R.string.tip_otdr_waitting));
                    mProgressBarDialog = new MProgressBarDialog.Builder(OTDRDetailsActivity.this)
                            .setStyle(1)
                            .build();
                });
            }


        }

        @Override
        public void onFail(int errorCode, String msg) {
            TipDialogUtil.getInstance().dismiss();
            // Codes 1 to 6 map to local messages; any other code shows the engine's own text.
            if (errorCode == 1) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_timeout));
            } else if (errorCode == 2) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_bluetooth_fail));
            } else if (errorCode == 3) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_not_support));
            } else if (errorCode == 4) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_testing_wait));
            } else if (errorCode == 5) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_crc_check));
            } else if (errorCode == 6) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_error_no_sd));
            } else {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, msg);
            }
            // The countdown, watchdog and dialog all end, and the run is disarmed so later
            // onTestStart calls do nothing.
            if (timer != null)
                timer.cancel();
            handler.removeCallbacks(runnable);
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
            isStart = false;
        }

        @Override
        public void bluetoothDisconnect() {

            TipDialogUtil.getInstance().dismiss();
            TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getResources().getString(R.string.bluetooth_not_connect));
            // Clearing isStart makes later onTestStart calls do nothing. The countdown and the
            // watchdog end as on a failure.
            if (timer != null)
                timer.cancel();
            handler.removeCallbacks(runnable);
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                mProgressBarDialog.dismiss();
            }
            isStart = false;
        }
    };



    /**
     * Countdown timer for the current run. onTestStart replaces it for each test, and the result,
     * progress, failure, disconnect and destroy paths cancel it.
     */
    Timer timer = null;

    /**
     * Timeout watchdog posted ten seconds after the countdown ends. It reports only while the
     * progress dialog is still showing, so it stays quiet for a run whose result already closed
     * the dialog.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mProgressBarDialog != null && mProgressBarDialog.isShowing()) {
                TipDialogUtil.getInstance().tipShowFail(OTDRDetailsActivity.this, getString(R.string.tip_timeout));
                mProgressBarDialog.dismiss();
            }
        }
    };

    private void updateChart(SORFileUtils.CSorFileBase mEasySorFile) {

        // Draws the trace with the parameters taken in testRequested. Saving follows only when the
        // AutoSave setting is anything other than "close".
        odvView.setSorData(mEasySorFile, eyeParamsModel);

        if (!PreferenceManager.getInstance().getValue("AutoSave").equals("close")) {
            //保存文件
            String path = PreferenceManager.getInstance().getValue("AutoPath");
            // An empty AutoPath falls back to Const.FILE_PATH.
            if (path.equals("")) {
                path = Const.FILE_PATH;
            }
            if (bluetoothArray != null && bluetoothArray.length > 0) {
                try {
                    //创建文件夹
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + path + getNowDateShort();
                    File file = new File(path);
                    if (!file.exists()) {//如果文件夹不存在
                        file.mkdirs();//创建文件夹
                    }
                    String str = PreferenceManager.getInstance().getValue("AutoFileName");
                    String pulseWidth = "";
                    String name;
                    // The FileDetail setting, or no setting at all, names the file from the trace:
                    // wavelength divided by ten, pulse width, range with its unit, and index. A
                    // pulse width of 500 gives "500ns"; widths of 1000 or more are divided by 1000
                    // and tagged "us". Any other setting names the file from the GPS coordinates.
                    if (str.equals("FileDetail") || "".equals(str)) {
                        if (mEasySorFile.fixedParas.vPulseWidth[0] >= 1000) {
                            pulseWidth = mEasySorFile.fixedParas.vPulseWidth[0] / 1000 + "us";
                        } else {
                            pulseWidth = mEasySorFile.fixedParas.vPulseWidth[0] + "ns";
                        }
                        pulseWidth = pulseWidth + "_" + mEasySorFile.fixedParas.ARDistance + mEasySorFile.fixedParas.distanceUnit;
                        name = "sor" + "_" + mEasySorFile.fixedParas.actualWavelength / 10 + "_" + pulseWidth + "_" + getFileIndex() + ".sor";
                    } else {
                        name = "sor" + "_" + strLatitude + "_" + strLongitude + "_" + getFileIndex() + ".sor";
                    }

                    // Any exception while creating the folder, reading the index or writing the
                    // file is caught and reported as a failed save.
                    File savedFile = FileUtil.byte2File(bluetoothArray, path + "/", name);
                    System.out.println(">>>>>>" + savedFile);
                    ToastUtil.getInstance().toastShowL(getString(R.string.file_save) + savedFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().toastShowS(getString(R.string.data_save_failed));
                }
            } else {
                // Reached when the result bytes are null or empty, even though the chart may have
                // been drawn.
                ToastUtil.getInstance().toastShowS(getString(R.string.data_failed));
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.onu_config_test, menu);
        return true;
    }

    /**
     * Returns the next four-digit index and stores it under SORIndex. The first call stores and
     * returns "0000". After that, "0009" becomes "0010", and "9999" wraps to "0000". A stored
     * value that is not a number makes Integer.valueOf throw.
     */
    private String getFileIndex() {
        String value = PreferenceManager.getInstance().getValue("SORIndex");
        if (value.equals("")) {
            PreferenceManager.getInstance().setValue("SORIndex", "0000");
            return "0000";
        }
        int theIndex = Integer.valueOf(value) + 1;
        if (theIndex == 10000) {
            theIndex = 0;
        }

        String valueRe = "";
        if (theIndex < 10)
            valueRe = "000" + theIndex;
        else if (theIndex < 100)
            valueRe = "00" + theIndex;
        else if (theIndex < 1000)
            valueRe = "0" + theIndex;
        else if (theIndex < 10000)
            valueRe = "" + theIndex;

        PreferenceManager.getInstance().setValue("SORIndex", valueRe);
        return valueRe;
    }

    /**
     * Formats the current date as year, month and day joined by underscores, in the default time
     * zone, for the daily save folder.
     */
    public static String getNowDateShort() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        return sdf.format(date);
    }


}

/*
 * Shows an OTDR trace read from a .sor file in an OTDRDetailView, with the file coming from the
 * launching intent's data URI, a local file chooser or a device-file screen. Each source leads to
 * the same chain: read the file to bytes with FileUtil, parse them with SORFileUtils, and pass the
 * result with eyeParamsModel to updateChart. Results from the chooser, the device screen and the
 * threshold settings screen come back through onActivityResult as request codes 100, 101 and 102.
 * filePath remembers the last chosen file, so that a return from settings can reload the
 * parameters and redraw that file. Views must be bound before initView and initListener attach
 * their handlers.
 */
package com.brarero.otdr.module.otdr;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.king.fileselector.FileSelector;
import com.brarero.otdr.R;
import com.brarero.otdr.constant.Const;
import com.brarero.otdr.model.OTDRLightEyeParamsModel;
import com.brarero.otdr.util.FileUtil;
import com.brarero.otdr.util.OTDRParamsUtils;
import com.brarero.otdr.widget.OTDRDetailView;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.SORFileUtils;
import com.dalrevex.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class SorFileActivity extends AppCompatActivity {

    @BindView(R.id.odv_view)

    OTDRDetailView odvView;
    @BindView(R.id.otdr_device)
    Button otdrDevice;
    @BindView(R.id.otdr_local)
    Button otdrLocal;
    @BindView(R.id.bt_A)
    Button btA;
    @BindView(R.id.bt_B)
    Button btB;

    @BindView(R.id.otdr_result)
    Button otdrResult;
    @BindView(R.id.otdr_event)
    Button otdrEvent;
    @BindView(R.id.ll_v)
    LinearLayout llV;
    @BindView(R.id.otdr_setting)
    Button otdrSetting;

    /**
     * Display parameters passed with every parsed file; a default instance is substituted whenever
     * the stored one is null, so it is non-null once onCreate has passed that step.
     */
    OTDRLightEyeParamsModel eyeParamsModel;

    /**
     * Which trace button is selected: the handlers keep at most one of them true, mapping A to
     * line state 1, B to 2 and neither to 0.
     */
    boolean isA=false,isB=false;

    /**
     * Path of the last file opened through the chooser or the device screen; an intent-supplied
     * file does not set it, so it stays null in that case and request 102 then redraws nothing.
     */
    String filePath=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView below, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏并保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_sor_file);
        // Cutout mode exists only from Android 9 (API 28), so older versions keep the default
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //允许使用刘海屏，默认使用刘海区
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Binding has to come before initView and initListener, which attach handlers to the bound
        // fields.
        ButterKnife.bind(this);
        initView();
        // The parameters are loaded before the intent's file is drawn, because updateChart passes
        // them to the view.
        eyeParamsModel =OTDRParamsUtils.getInstance().getOtdrParams();
        if(eyeParamsModel ==null)
           eyeParamsModel =new OTDRLightEyeParamsModel();

        // A file passed by the intent is drawn here, with the eyeParamsModel loaded above.
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            // When no real path can be found, the URI path is mapped by prefix: for example
            // "/external_files/OTDR/a.sor" becomes the external storage root plus "/OTDR/a.sor",
            // "/document/primary:OTDR/a.sor" gets a "/" added because nothing follows the colon
            // but the relative path, "/root" is simply removed, and any other path is used
            // unchanged.
            String rawPath = getRealPath(this, uri);
            if (rawPath == null) {
                rawPath = uri.getPath();
                if (rawPath.indexOf("/root") == 0) {
                    rawPath = rawPath.replaceFirst("/root", "");
                } else if (rawPath.indexOf("/device_storage") == 0) {
                    rawPath = rawPath.replaceFirst("/device_storage", "");
                    rawPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + rawPath;

                } else if (rawPath.indexOf("/external_files") == 0) {
                    rawPath = rawPath.replaceFirst("/external_files", "");
                    rawPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + rawPath;
                } else if (rawPath.indexOf("/document/primary:") == 0) {
                    rawPath = rawPath.replaceFirst("/document/primary:", "");
                    rawPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + rawPath;
                }
            }
            // Unlike the chooser result, this file is not checked for ".sor" and is not stored in
            // filePath.
            byte[] data=FileUtil.readFileToByte(rawPath, getApplicationContext());
            updateChart(SORFileUtils.getInstance().parseSorFile(data));
        }

        initListener();
    }

    /**
     * 将URI转换成真实路径
     */
    public static String getRealPath(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();

        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the DATA column is asked for; the cursor is closed on every path where the
            // query returned one.
            Cursor cursor = context.getContentResolver().query(uri, new String[] {
                    MediaStore.Images.ImageColumns.DATA
            }, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Attaches the A and B trace toggles, the event-list toggle and the settings button.
     */
    private void initView(){
        btA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: neither selected, tap A turns A blue with state 1; tapping B then turns
                // B red with state 2 and sets A back to black; tapping B again sets state 0.
                if(isA){
                    btA.setTextColor(Color.parseColor("#000000"));
                    isA=false;
                    odvView.setLineState(0);
                }else{
                    btA.setTextColor(Color.parseColor("#1E90FF"));
                    isA=true;
                    odvView.setLineState(1);
                }
                // B is only deselected here, without changing the line state, because the branch
                // above has already set it.
                if(isB){
                    btB.setTextColor(Color.parseColor("#000000"));
                    isB=false;
                }
            }
        });
        btB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isB){
                    btB.setTextColor(Color.parseColor("#000000"));
                    isB=false;
                    odvView.setLineState(0);
                }else{
                    btB.setTextColor(Color.parseColor("#FF0000"));
                    isB=true;
                    odvView.setLineState(2);
                }
                if(isA){
                    btA.setTextColor(Color.parseColor("#000000"));
                    isA=false;
                }
            }
        });
        otdrEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is switched in step with the list's visibility, so it always
                // offers the opposite action.
                if (odvView.getEventListVisiable() == View.VISIBLE) {
                    otdrEvent.setText(getString(R.string.title_show_events));
                    odvView.setEventListVisiable(View.GONE);
                } else {
                    otdrEvent.setText(getString(R.string.tip_hide_event));
                    odvView.setEventListVisiable(View.VISIBLE);
                }
            }
        });
        otdrSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SorFileActivity.this, ModifyThresholdActivity.class);
                // The answer arrives as request code 102 in onActivityResult.
                startActivityForResult(intent,102);

            }
        });
    }

    /**
     * Attaches the two file-source buttons and the chart/sample toggle.
     */
    private void initListener() {
        otdrLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AutoPath is read as a path relative to the external storage root; when it is
                // empty the default Const.FILE_PATH is used and its directory is created if
                // absent, whereas a stored AutoPath is used without creating anything.
                String autoPath = PreferenceManager.getInstance().getValue("AutoPath");
                if(autoPath.equals("")) {
                    autoPath = Const.FILE_PATH;
                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + autoPath;
                    File file = new File(dirPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + autoPath;
                // The chooser is limited to one file, which is why the result handler only reads
                // the first path.
                Intent intent = new FileSelector.Builder(SorFileActivity.this)
                        .setFileRoot(path)
                        .setRootDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download")
                        .setIsMultiple(false)
                        .setMaxCount(1)
                        .getIntent();
                startActivityForResult(intent, 100);

            }
        });

        otdrDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SorFileActivity.this, OTDRDeviceFileActivity.class);
                // The chosen path comes back as the "path" extra under request code 101.
                startActivityForResult(intent, 101);

            }
        });
        otdrResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text and the view's mode are switched together, so the label always
                // names the other mode.
                if (odvView.getSimpleModel()) {
                    otdrResult.setText(R.string.otdr_chart);
                    odvView.setSimpleModel(View.GONE);
                } else {
                    otdrResult.setText(R.string.otdr_sample);
                    odvView.setSimpleModel(View.VISIBLE);
                }
            }
        });
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three requests, so cancelling the
        // settings screen neither reloads parameters nor redraws.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                //打开本地文件
                if(data!=null) {
                    // The check is a substring test, so any path containing ".sor" anywhere
                    // passes; a failing path shows a message and leaves filePath unchanged.
                    ArrayList<String> paths = data.getStringArrayListExtra("file_path_list");
                    if(!paths.get(0).contains(".sor")){
                        ToastUtil.getInstance().toastShowL(getString(R.string.tip_no_sor));
                        return;
                    }
                    // The "file:" marker is removed before the path is stored and read.
                    filePath=paths.get(0).replace("file:", "");
                    byte[] sorData=FileUtil.readFileToByte(paths.get(0).replace("file:", ""), getApplicationContext());
                    updateChart(SORFileUtils.getInstance().parseSorFile(sorData));
                }
            } else if (requestCode == 101) {
                //打开设备文件
                if(data!=null) {
                    String path = data.getStringExtra("path");
                    filePath=path;
                    byte[] sorData=FileUtil.readFileToByte(path, getApplicationContext());
                    updateChart(SORFileUtils.getInstance().parseSorFile(sorData));
                }
            } else if (requestCode == 102) {

                // The parameters are read again so the redraw uses whatever is stored after the
                // settings screen returned.
                eyeParamsModel =OTDRParamsUtils.getInstance().getOtdrParams();
                if(eyeParamsModel ==null)
                    eyeParamsModel =new OTDRLightEyeParamsModel();

                if(filePath!=null){
                    // A NullPointerException from reading, parsing or drawing is printed and
                    // otherwise ignored.
                    try {
                        byte[] sorData = FileUtil.readFileToByte(filePath, getApplicationContext());
                        updateChart(SORFileUtils.getInstance().parseSorFile(sorData));
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Every drawing path ends here, pairing the parsed file with the eyeParamsModel current at the
     * time of the call.
     */
    private void updateChart(SORFileUtils.CSorFileBase SORIn){
        odvView.setSorData(SORIn, eyeParamsModel);

    }
}

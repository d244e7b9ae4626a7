package com.brarero.otdr.module.otdr;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.util.PreferenceManager;

/**
 * How a test's trace is saved: auto save on or off ("AutoSave"), the folder under the storage
 * root ("AutoPath", empty for Const.FILE_PATH) and the file name style ("AutoFileName").
 */
public class OTDRSaveSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otdr_save_setting);
        CheckBox cbAutoSave = findViewById(R.id.cb_auto_save);
        EditText etPath = findViewById(R.id.et_path);
        RadioButton rbFileDetail = findViewById(R.id.rb_file_detail);
        RadioButton rbGps = findViewById(R.id.rb_gps);
        PreferenceManager preferences = PreferenceManager.getInstance();
        cbAutoSave.setChecked(!preferences.getValue("AutoSave").equals("close"));
        etPath.setText(preferences.getValue("AutoPath"));
        boolean gps = preferences.getValue("AutoFileName").equals("GPS");
        rbFileDetail.setChecked(!gps);
        rbGps.setChecked(gps);
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            preferences.setValue("AutoSave", cbAutoSave.isChecked() ? "open" : "close");
            // The folder is appended to the storage root and the date folder to it.
            String path = etPath.getText().toString().trim();
            if (!path.equals("")) {
                path = (path.startsWith("/") ? "" : "/") + path + (path.endsWith("/") ? "" : "/");
            }
            preferences.setValue("AutoPath", path);
            preferences.setValue("AutoFileName", rbGps.isChecked() ? "GPS" : "FileDetail");
            finish();
        });
    }
}

/*
 * Fetches the tester's file list through the SDK while a loading tip shows, then fills the list
 * with the names. A tap downloads that file as bytes under a progress dialog, writes it below the
 * storage root in the folder stored as "AutoPath" (Const.FILE_PATH when that is empty) and
 * finishes with the saved path. A disconnect, timeout, transfer failure or write failure shows a
 * failure tip and leaves the screen open, so another file can be tried.
 */
package com.brarero.otdr.module.otdr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.constant.Const;
import com.brarero.otdr.util.FileUtil;
import com.brarero.otdr.util.TipDialogUtil;
import com.dalrevex.sdk.ControllerEngine;
import com.dalrevex.sdk.util.PreferenceManager;
import com.maning.mndialoglibrary.MProgressBarDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Lists the files the tester keeps. A tap downloads one, saves it under the storage folder and
 * returns RESULT_OK with the saved file's path in "path".
 */
public class OTDRDeviceFileActivity extends BaseActivity {
    /**
     * Holds the names as the tester sent them; a tapped row's text is the name passed to download
     * and used as the saved file's name.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Built anew on each download; the callbacks and fail dismiss whichever one is current.
     */
    private MProgressBarDialog mProgressBarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otdr_device_file);
        ListView listView = findViewById(R.id.lv_files);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> download(adapter.getItem(position)));
        TipDialogUtil.getInstance().tipShowLoading(this, getString(R.string.tip_read_device_file));
        // The request goes out at once from onCreate; the callbacks replace the loading tip with
        // the list or with a failure tip.
        ControllerEngine.getInstance().getDeviceFile("", new ControllerEngine.GetFileCallBack() {
            @Override
            public void bluetoothDisconnect() {
                TipDialogUtil.getInstance().tipShowFail(OTDRDeviceFileActivity.this, getString(R.string.bluetooth_not_connect));
            }

            @Override
            public void onResult(List<String> fileList) {
                TipDialogUtil.getInstance().dismiss();
                adapter.addAll(fileList);
            }

            @Override
            public void onFail() {
                TipDialogUtil.getInstance().tipShowFail(OTDRDeviceFileActivity.this, getString(R.string.tip_timeout));
            }
        });
    }

    private void download(String name) {
        mProgressBarDialog = new MProgressBarDialog.Builder(this).setStyle(1).build();
        ControllerEngine.getInstance().getDeviceFileSor(name, new ControllerEngine.GetFileSorCallBack() {
            @Override
            public void bluetoothDisconnect() {
                fail(getString(R.string.bluetooth_not_connect));
            }

            @Override
            public void onResult(byte[] data) {
                mProgressBarDialog.dismiss();
                // OTDRSaveSettingActivity stores the folder with a leading and a trailing slash,
                // so it can be joined straight to the root and the name: with AutoPath empty and
                // name a.sor the file is <root>/OTDR/a.sor, with "/traces/" it is
                // <root>/traces/a.sor.
                String path = PreferenceManager.getInstance().getValue("AutoPath");
                if (path.equals("")) {
                    path = Const.FILE_PATH;
                }
                try {
                    File file = FileUtil.byte2File(data, Environment.getExternalStorageDirectory().getAbsolutePath() + path, name);
                    // The caller reads the saved file's absolute path from "path".
                    setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                    finish();
                } catch (IOException e) {
                    fail(getString(R.string.data_save_failed));
                }
            }

            @Override
            public void onFail(String msg) {
                fail(msg);
            }

            @Override
            public void onFileProgress(int progress) {
                // The transfer tip is followed by the number and "%", so progress 40 ends in
                // "40%".
                mProgressBarDialog.showProgress(progress, getString(R.string.tip_file_transfer) + progress + "%");
            }
        });
    }

    /**
     * The progress dialog is closed before the failure tip, so the two never stack; the activity
     * stays open.
     */
    private void fail(String msg) {
        mProgressBarDialog.dismiss();
        TipDialogUtil.getInstance().tipShowFail(this, msg);
    }
}

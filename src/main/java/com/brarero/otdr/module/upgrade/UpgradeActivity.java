/*
 * Sends a firmware file to the tester over Bluetooth. The choose button opens the file selector at
 * the Download folder; its result stores the first chosen path in filePath and shows it. The
 * upgrade button checks that a file was chosen and the link is up, reads the file, and sends "otdr
 * upgrade" with the byte count; the reply callback gathers text into whole lines, sends the
 * firmware bytes when a line reads "ok" and shows any other line as the tester's answer.
 */
package com.brarero.otdr.module.upgrade;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.king.fileselector.FileSelector;
import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.brarero.otdr.util.FileUtil;
import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.OTDRCommands;
import com.dalrevex.sdk.util.ToastUtil;

import java.nio.charset.StandardCharsets;

/**
 * Sends a firmware file chosen with the file selector to the tester and shows its answer.
 */
public class UpgradeActivity extends BaseActivity {
    private TextView tvFile;
    private TextView tvResult;
    /**
     * Absolute path of the chosen file, null until one is chosen.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        tvFile = findViewById(R.id.tv_file);
        tvResult = findViewById(R.id.tv_result);
        findViewById(R.id.btn_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Starts in Download under the storage root, which is also the top the selector
                // lets the user reach; one file only.
                Intent intent = new FileSelector.Builder(UpgradeActivity.this)
                        .setFileRoot(root + "/Download")
                        .setRootDir(root)
                        .setIsMultiple(false)
                        .setMaxCount(1)
                        .getIntent();
                // 100 is the request code matched in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgrade();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // The selector returns its choices in "file_path_list"; with single choice the first
            // entry is the file.
            filePath = data.getStringArrayListExtra("file_path_list").get(0);
            tvFile.setText(filePath);
        }
    }

    /**
     * Announces the size; the tester's "ok" gets the file's bytes, any other reply line is shown.
     */
    private void upgrade() {
        if (filePath == null) {
            ToastUtil.getInstance().toastShowL(getString(R.string.tip_no_firmware));
            return;
        }
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            ToastUtil.getInstance().toastShowL(getString(R.string.bluetooth_not_connect));
            return;
        }
        // Read in full into memory once, before the command; the same array is sent later when
        // "ok" arrives.
        byte[] firmware = FileUtil.readFileToByte(filePath, getApplicationContext());
        // One buffer per upgrade run, shared by every reply callback of that run, so text split
        // across packets is joined.
        StringBuilder reply = new StringBuilder();
        tvResult.setText(R.string.tip_upgrading);
        // The announced size is the byte count of the read file.
        BluetoothEngine.getBluetoothEngine().sendData(new OTDRCommands("otdr upgrade", String.valueOf(firmware.length)), new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                // A reply may come in pieces: only whole lines ending in "\r\n" are read.
                reply.append(new String(data, StandardCharsets.UTF_8));
                int end;
                // Handles several lines in one packet: "o" then "k\r\nbusy\r\n" gives no line from
                // the first packet, then "ok" (firmware sent) and "busy" (shown) from the second.
                while ((end = reply.indexOf("\r\n")) >= 0) {
                    String line = reply.substring(0, end);
                    // end + 2 also removes the "\r\n", leaving any partial line in the buffer for
                    // the next packet.
                    reply.delete(0, end + 2);
                    if (line.equals("ok")) {
                        BluetoothEngine.getBluetoothEngine().sendData(firmware);
                    } else {
                        // Each later line replaces the shown answer, so the last line received
                        // stays on screen.
                        tvResult.setText(getString(R.string.upgrade_answer, line));
                    }
                }
            }

            @Override
            public void disConnect() {
                tvResult.setText(R.string.bluetooth_not_connect);
            }

            @Override
            public void onWriteFailed() {
                tvResult.setText(R.string.tip_bluetooth_fail);
            }
        }, true);
    }
}

/*
 * Pings an address a given number of times on a background thread and prints each outcome and a
 * summary. onCreate prefills the Wi-Fi gateway when there is one and checks both fields before a
 * run; ping resolves and probes the address once per try, and show posts every line to the UI
 * thread, as the result view may only be touched there.
 */
package com.brarero.otdr.module.ping;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.util.ToastUtil;
import com.dalrevex.sdk.util.WifiManagerUtil;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Pings an address (the Wi-Fi gateway by default) a number of times, off the main thread, and
 * shows each reply and a summary.
 */
public class PingTestActivity extends BaseActivity {
    /**
     * Milliseconds isReachable waits per try, so a run of 4 unanswered tries takes at least about
     * 12 s.
     */
    private static final int TIMEOUT = 3000;
    private EditText etAddress;
    private EditText etCount;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_test);
        etAddress = findViewById(R.id.et_address);
        etCount = findViewById(R.id.et_count);
        tvResult = findViewById(R.id.tv_result);
        // 0.0.0.0 means there is no Wi-Fi gateway.
        String gateway = WifiManagerUtil.getInstance().getGateWay();
        if (!gateway.equals("0.0.0.0")) {
            etAddress.setText(gateway);
        }
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = etAddress.getText().toString().trim();
                if (address.isEmpty()) {
                    ToastUtil.getInstance().toastShowL(getString(R.string.tip_no_address));
                    return;
                }
                String count = etCount.getText().toString();
                if (count.isEmpty()) {
                    ToastUtil.getInstance().toastShowL(getString(R.string.tip_no_count));
                    return;
                }
                // Output of an earlier run is cleared before the new one starts.
                tvResult.setText("");
                // The count field is sent as typed and parsed as an int here.
                ping(address, Integer.parseInt(count));
            }
        });
    }

    /**
     * Each try waits for a reply up to TIMEOUT ms; the lines are posted to the UI thread.
     */
    private void ping(String address, int count) {
        new Thread(() -> {
            // Counts replied tries for the summary; tries that throw are counted as lost.
            int received = 0;
            for (int i = 1; i <= count; i++) {
                try {
                    // Resolved on every try, so a lookup failure surfaces as an IOException line
                    // for each try.
                    InetAddress inetAddress = InetAddress.getByName(address);
                    long start = System.nanoTime();
                    if (inetAddress.isReachable(TIMEOUT)) {
                        received++;
                        // Elapsed nanoseconds divided by 1,000,000 give whole ms: 12,345,678 ns
                        // shows as 12.
                        show(getString(R.string.ping_reply, address, i, (System.nanoTime() - start) / 1000000));
                    } else {
                        show(getString(R.string.ping_timeout, i));
                    }
                } catch (IOException e) {
                    // An unknown host or network error prints the exception text in place of a
                    // reply line.
                    show(e.toString());
                }
            }
            // Arguments are sent, received and lost: 4 tries with 3 replies give 4, 3 and 1.
            show(getString(R.string.ping_summary, count, received, count - received));
        }, "ping").start();
    }

    private void show(String line) {
        runOnUiThread(() -> tvResult.append(line + "\n"));
    }
}

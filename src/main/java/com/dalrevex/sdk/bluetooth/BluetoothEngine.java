/*
 * Keeps one RFCOMM link to the tester. connect opens the socket on a new thread, which then reads;
 * each chunk read is posted to the main thread and handed to the current callback. Writes run in
 * order on a single-thread executor per link. disConnectBluetooth closes the socket and the
 * writer. When a reader ends while its socket is still current, the link is closed and the
 * callback is told once. Chunks from a closed socket are dropped by comparing sockets.
 */
package com.dalrevex.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.dalrevex.sdk.command.BaseCommands;
import com.dalrevex.sdk.util.LogcatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The link to the tester over Bluetooth RFCOMM (SPP). Each connection has one reader thread and
 * one writer thread; every chunk read goes to the current callback on the main thread.
 */
public class BluetoothEngine {
    /**
     * The standard Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothEngine bluetoothEngine;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BluetoothSocket socket;
    private volatile BluetoothDevice device;
    private ExecutorService writer;
    /**
     * Gets the next chunk read; with keep it also gets every later chunk until replaced.
     */
    private volatile BluetoothResultCallBack callBack;
    /**
     * False makes the callback one-shot: deliver clears it before handing over the first chunk.
     */
    private volatile boolean keep;

    public interface BluetoothResultCallBack {
        void onResult(BluetoothDevice bluetoothDevice, byte[] data);

        void disConnect();

        void onWriteFailed();
    }

    public interface ConnectCallBack {
        void onConnected(BluetoothDevice bluetoothDevice);

        void onFail(String msg);
    }

    public static BluetoothEngine getBluetoothEngine() {
        if (bluetoothEngine == null) {
            bluetoothEngine = new BluetoothEngine();
        }
        return bluetoothEngine;
    }

    /**
     * Connects off the main thread, then that thread stays as the link's reader.
     */
    public void connect(BluetoothDevice bluetoothDevice, ConnectCallBack connectCallBack) {
        // Closing the old link first makes its reader end; because socket no longer holds that old
        // socket, no disconnect is reported for it.
        disConnectBluetooth();
        new Thread(() -> {
            BluetoothSocket s;
            InputStream in;
            try {
                s = bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                s.connect();
                in = s.getInputStream();
            } catch (IOException e) {
                LogcatUtil.e("connect failed: " + e);
                mainHandler.post(() -> connectCallBack.onFail(e.getMessage()));
                return;
            }
            // Locks together with disConnectBluetooth and sendData, so socket and writer are seen
            // set together.
            synchronized (this) {
                writer = Executors.newSingleThreadExecutor();
                device = bluetoothDevice;
                socket = s;
            }
            mainHandler.post(() -> connectCallBack.onConnected(bluetoothDevice));
            // Blocks this thread until the stream ends or fails.
            read(s, in);
        }, "bluetooth-link").start();
    }

    private void read(BluetoothSocket s, InputStream in) {
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                // The next read reuses the buffer before the posted task runs, so each chunk gets
                // its own copy.
                byte[] chunk = Arrays.copyOf(buffer, n);
                mainHandler.post(() -> deliver(s, chunk));
            }
        } catch (IOException e) {
            LogcatUtil.e("read failed: " + e);
        }
        mainHandler.post(() -> {
            // A link closed by disConnectBluetooth is no longer the current one.
            if (socket == s) {
                disConnectBluetooth();
                BluetoothResultCallBack cb = callBack;
                callBack = null;
                if (cb != null) {
                    cb.disConnect();
                }
            }
        });
    }

    private void deliver(BluetoothSocket s, byte[] chunk) {
        BluetoothResultCallBack cb = callBack;
        if (socket != s || cb == null) {
            return;
        }
        // Clearing before onResult lets onResult set a new callback through sendData without it
        // being wiped.
        if (!keep) {
            callBack = null;
        }
        cb.onResult(device, chunk);
    }

    public boolean getConnectStatus() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    public synchronized void disConnectBluetooth() {
        BluetoothSocket s = socket;
        socket = null;
        // shutdown takes no new writes; writes already queued still run.
        if (writer != null) {
            writer.shutdown();
            writer = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LogcatUtil.e("close failed: " + e);
            }
        }
    }

    public void sendData(BaseCommands command, BluetoothResultCallBack bluetoothResultCallBack) {
        sendData(command, bluetoothResultCallBack, false);
    }

    public void sendData(BaseCommands command, BluetoothResultCallBack bluetoothResultCallBack, boolean keep) {
        // Callback and keep are set before the write is queued, so the first reply finds them.
        this.callBack = bluetoothResultCallBack;
        this.keep = keep;
        sendData(command.getBytes());
    }

    /**
     * Writes the command; the current callback stays and gets the replies.
     */
    public void sendData(BaseCommands command, boolean keep) {
        // Only keep changes; with false, the current callback is cleared after the next chunk.
        this.keep = keep;
        sendData(command.getBytes());
    }

    /**
     * Writes the bytes as they are.
     */
    public synchronized void sendData(byte[] data) {
        BluetoothSocket s = socket;
        // Without a link, the current callback gets disConnect at once, on the caller's thread,
        // and nothing is written.
        if (s == null) {
            BluetoothResultCallBack cb = callBack;
            if (cb != null) {
                cb.disConnect();
            }
            return;
        }
        // One writer thread keeps writes in call order and off the caller's thread.
        writer.execute(() -> {
            try {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e) {
                LogcatUtil.e("write failed: " + e);
                // Reported on the main thread to whichever callback is current then.
                mainHandler.post(() -> {
                    BluetoothResultCallBack cb = callBack;
                    if (cb != null) {
                        cb.onWriteFailed();
                    }
                });
            }
        });
    }
}

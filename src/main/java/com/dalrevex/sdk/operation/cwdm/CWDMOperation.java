/*
 * Requests the CWDM channel powers over the Bluetooth link and parses the one-line text reply into
 * 18 channel values and two modal values. Results go to the listener set beforehand. A missing
 * link, a failed write or a malformed reply each end in one listener call.
 */
package com.dalrevex.sdk.operation.cwdm;

import android.bluetooth.BluetoothDevice;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.command.CWDMCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * CWDM power reading: "cwdm get power" answered by "power <18 channel powers> <modalL1> <modalH1>".
 */
public class CWDMOperation {
    private static final int CHANNELS = 18;
    private static CWDMOperation cwdmOperation;
    private GetPowerValueListener powerValueListener;

    public interface GetPowerValueListener {
        void getPowerValue(List<Float> floatList, float modalL1, float modalH1);

        void onFail();

        void bluetoothDisconnect();
    }

    public static CWDMOperation getInstance() {
        if (cwdmOperation == null) {
            cwdmOperation = new CWDMOperation();
        }
        return cwdmOperation;
    }

    public void setPowerValueListener(GetPowerValueListener powerValueListener) {
        this.powerValueListener = powerValueListener;
    }

    public void getPowerValue() {
        // Captured so this request reports to the listener current at call time, even if another
        // is set later.
        GetPowerValueListener listener = powerValueListener;
        if (!BluetoothEngine.getBluetoothEngine().getConnectStatus()) {
            listener.bluetoothDisconnect();
            return;
        }
        // One-shot callback: only the first chunk read after the write is parsed.
        BluetoothEngine.getBluetoothEngine().sendData(new CWDMCommands("cwdm get power"), new BluetoothEngine.BluetoothResultCallBack() {
            @Override
            public void onResult(BluetoothDevice bluetoothDevice, byte[] data) {
                String[] values = new String(data).trim().split(" +");
                // The reply needs exactly 21 tokens: the word power, 18 channel values, then
                // modalL1 and modalH1.
                if (values.length != CHANNELS + 3 || !values[0].equals("power")) {
                    listener.onFail();
                    return;
                }
                // Any token that is not a number fails the whole reply.
                try {
                    List<Float> powers = new ArrayList<>();
                    for (int i = 1; i <= CHANNELS; i++) {
                        powers.add(Float.parseFloat(values[i]));
                    }
                    // Tokens 19 and 20 hold the two modal values.
                    listener.getPowerValue(powers, Float.parseFloat(values[CHANNELS + 1]), Float.parseFloat(values[CHANNELS + 2]));
                } catch (NumberFormatException e) {
                    listener.onFail();
                }
            }

            @Override
            public void disConnect() {
                listener.bluetoothDisconnect();
            }

            @Override
            public void onWriteFailed() {
                listener.onFail();
            }
        });
    }
}

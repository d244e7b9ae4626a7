/*
 * Lazily created single entry point for SDK messages; only a DisConnectSocketReadMsg acts, and it
 * closes the Bluetooth link.
 */
package com.dalrevex.sdk.service;

import com.dalrevex.sdk.bluetooth.BluetoothEngine;
import com.dalrevex.sdk.service.serviceread.DisConnectSocketReadMsg;

public class ServiceEngine {
    private static ServiceEngine serviceEngine;

    public static ServiceEngine getServiceEngine() {
        if (serviceEngine == null) {
            serviceEngine = new ServiceEngine();
        }
        return serviceEngine;
    }

    /**
     * Any other message type, and null, is ignored.
     */
    public void sendDataToService(Object msg) {
        if (msg instanceof DisConnectSocketReadMsg) {
            BluetoothEngine.getBluetoothEngine().disConnectBluetooth();
        }
    }
}

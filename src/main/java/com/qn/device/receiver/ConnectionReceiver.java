/*
 * Filters connection broadcasts by the current device's mac and reports each step to the listener.
 * When the device becomes ready, it first hands any stored WiFi config to ScaleBleService, and
 * only once. The device, listener and WiFi config are set separately and can change while the
 * receiver stays registered.
 */
package com.qn.device.receiver;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * 连接广播：把当前设备的连接状态、服务发现、就绪与错误交给 QNBleConnectionChangeListener；
 * 设备就绪时把设置的 WiFi 交给连接服务一次
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private QNBleDevice device;
    private QNBleConnectionChangeListener listener;
    private QNWiFiConfig wifiConfig;

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setConnectionListener(QNBleConnectionChangeListener listener) {
        this.listener = listener;
    }

    public void setWiFiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null device or a missing or different "extra_mac" means the broadcast is dropped
        // before any WiFi hand-off.
        if (device == null || !device.getMac().equals(intent.getStringExtra("extra_mac"))) {
            return;
        }
        String action = intent.getAction();
        // This runs before the listener check, so the WiFi is sent even when no listener is set.
        if ("com.qingniu.ble.DEVICE_READY".equals(action) && wifiConfig != null) {
            ScaleBleService.setWiFi(context, wifiConfig.getSsid(), wifiConfig.getPwd());
            // Clearing the config means a later ready broadcast does not send the WiFi again until
            // setWiFiConfig is called once more.
            wifiConfig = null;
        }
        if (listener == null) {
            return;
        }
        switch (action) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                // A missing state extra defaults to disconnected.
                int state = intent.getIntExtra("extra_connection_state", BluetoothProfile.STATE_DISCONNECTED);
                if (state == BluetoothProfile.STATE_CONNECTING) {
                    listener.onConnecting(device);
                } else if (state == BluetoothProfile.STATE_CONNECTED) {
                    listener.onConnected(device);
                } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                    listener.onDisconnecting(device);
                } else {
                    listener.onDisconnected(device);
                }
                break;
            case "com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED":
                listener.onServiceSearchComplete(device);
                break;
            case "com.qingniu.ble.DEVICE_READY":
                listener.onStartInteracting(device);
                break;
            case "com.qingniu.ble.BROADCAST_ERROR":
            // Both generic errors and connect timeouts report "extra_error_code", or 0 when it is
            // missing.
            case "com.qingniu.ble.BROADCAST_CONNECT_OUTTIME":
                listener.onConnectError(device, intent.getIntExtra("extra_error_code", 0));
                break;
            default:
                break;
        }
    }
}

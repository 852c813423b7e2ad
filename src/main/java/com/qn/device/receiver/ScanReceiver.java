/*
 * Turns the scan broadcasts sent for QNBleApi.SCAN_ID into QNBleDeviceDiscoveryListener calls, and
 * owns the timer that ends a scan when QNConfig gives a duration. onReceive drops every broadcast
 * whose extra_scan_id differs, then switches on the action. A start arms stopRunnable on the
 * shared handler, and stopScan both cancels that timer and asks BleScanService to stop the same
 * scan id.
 */
package com.qn.device.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qingniu.qnble.scanner.BleScanService;
import com.qn.device.config.ConfigManager;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNConfig;

/**
 * 搜索广播：把 QNBleApi.SCAN_ID 的开始、停止、失败与设备出现交给 QNBleDeviceDiscoveryListener
 */
public class ScanReceiver extends BroadcastReceiver {
    private final QNBleDeviceDiscoveryListener listener;
    private final Handler handler;
    private final Context context;
    // QNConfig 设置了扫描时长时，到时停止扫描
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public ScanReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        this.handler = handler;
        this.context = context;
    }

    /**
     * Cancels the pending timer first, so a manual stop is not followed by a second stop when the
     * duration runs out.
     */
    public void stopScan() {
        handler.removeCallbacks(stopRunnable);
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives null, which never equals SCAN_ID, so such broadcasts are ignored
        // as well.
        if (!QNBleApi.SCAN_ID.equals(intent.getStringExtra("extra_scan_id"))) {
            return;
        }
        switch (intent.getAction()) {
            case "action_start_scan":
                QNConfig config = ConfigManager.getInstance().getConfig();
                if (config != null && config.getDuration() > 0) {
                    // Removing before posting restarts the countdown on a repeated start instead
                    // of queuing two stops; with no config or a duration of 0 no timer is set at
                    // all.
                    handler.removeCallbacks(stopRunnable);
                    handler.postDelayed(stopRunnable, config.getDuration());
                }
                listener.onStartScan();
                break;
            case "action_stop_scan":
                listener.onStopScan();
                break;
            case "action_scan_fail":
                // A broadcast without an error code is reported as 0.
                listener.onScanFail(intent.getIntExtra("extra_error_code", 0));
                break;
            case "action_device_appear":
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra("extra_device");
                // A missing rssi reads as 0, and a null result from buildFromScanData is dropped
                // without any callback.
                QNBleDevice device = new QNBleDevice().buildFromScanData(bluetoothDevice,
                        intent.getIntExtra("extra_rssi", 0), intent.getByteArrayExtra("extra_scan_record"));
                if (device != null) {
                    listener.onDeviceDiscover(device);
                }
                break;
            default:
                break;
        }
    }
}

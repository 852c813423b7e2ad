/*
 * Callbacks for the scan lifecycle: start, each scale found, stop, and failure with an error code.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * 扫描监听
 */
public interface QNBleDeviceDiscoveryListener {
    // 发现一个秤
    void onDeviceDiscover(QNBleDevice device);

    void onStartScan();

    void onStopScan();

    void onScanFail(int code);
}

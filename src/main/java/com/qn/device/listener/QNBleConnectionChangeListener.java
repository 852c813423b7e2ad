/*
 * ConnectionReceiver calls these methods only for its current device. A connection state other
 * than connecting, connected or disconnecting is reported as onDisconnected, and both error and
 * timeout broadcasts arrive at onConnectError.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;

/**
 * 连接状态监听
 */
public interface QNBleConnectionChangeListener {
    void onConnecting(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onServiceSearchComplete(QNBleDevice device);

    // 设备就绪，可以开始交互
    void onStartInteracting(QNBleDevice device);

    void onDisconnecting(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    // 连接出错或连接超时
    void onConnectError(QNBleDevice device, int code);
}

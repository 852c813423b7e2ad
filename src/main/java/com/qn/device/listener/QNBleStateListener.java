/*
 * A single callback through which BluetoothStateReceiver reports changes in the phone's Bluetooth
 * state.
 */
package com.qn.device.listener;

import com.qn.device.constant.QNBLEState;

/**
 * 手机蓝牙状态监听
 */
public interface QNBleStateListener {
    void onBleSystemState(QNBLEState state);
}

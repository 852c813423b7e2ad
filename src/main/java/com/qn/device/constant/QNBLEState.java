/*
 * The five Bluetooth states of the phone. BluetoothStateReceiver only ever reports PoweredOn,
 * PoweredOff or Unknown.
 */
package com.qn.device.constant;

/**
 * 手机蓝牙状态，QNBleApi 返回其 ordinal，顺序不可改
 */
public enum QNBLEState {
    Unknown,
    Unsupported,
    Unauthiorized,
    PoweredOff,
    PoweredOn
}

/*
 * Turns the system's Bluetooth adapter state broadcast into a QNBLEState for the listener. Nothing
 * happens until setStateListener has been called.
 */
package com.qn.device.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * 手机蓝牙开关状态的系统广播，转成 QNBLEState 交给 QNBleStateListener
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private QNBleStateListener stateListener;

    public void setStateListener(QNBleStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, or for any action other than a Bluetooth state change, the broadcast
        // is ignored.
        if (stateListener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing state reads as BluetoothAdapter.ERROR and therefore ends up reported as
        // Unknown.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            stateListener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            stateListener.onBleSystemState(QNBLEState.PoweredOff);
        } else {
            stateListener.onBleSystemState(QNBLEState.Unknown);
        }
    }
}

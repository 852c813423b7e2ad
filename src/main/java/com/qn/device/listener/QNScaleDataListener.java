/*
 * Callbacks for scale data and scale events. ScaleDataReceiver calls the weight, measurement,
 * stored-data, battery and state methods. ScaleEventReceiver calls the register, delete, visit,
 * sync, bow-location and SN methods, always with the device the receiver currently holds.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import java.util.List;

/**
 * 秤数据与秤事件监听，每个广播对应一次回调
 */
public interface QNScaleDataListener {
    // 实时体重(kg)，未稳定
    void onGetUnsteadyWeight(QNBleDevice device, double weight);

    // 测量结果
    void onGetScaleData(QNBleDevice device, QNScaleData data);

    // 存储数据
    void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> storedDataList);

    // 电量
    void onGetElectric(QNBleDevice device, int electric);

    /**
     * status is the int extra "extra_connection_state", or 0 when the broadcast lacks it.
     */
    void onScaleStateChange(QNBleDevice device, int status);

    /**
     * user is the receiver's own QNUser object, and its index and secret have already been
     * overwritten from the scale's reply.
     */
    void onRegisterUserComplete(QNBleDevice device, QNUser user);

    void onDeleteUserComplete(QNBleDevice device, boolean success);

    void onVisitUserComplete(QNBleDevice device, boolean success);

    void onSyncUserInfoComplete(QNBleDevice device, boolean success);

    void onGetBowLocation(QNBleDevice device, boolean success);

    void onReadSnComplete(QNBleDevice device, String sn);
}

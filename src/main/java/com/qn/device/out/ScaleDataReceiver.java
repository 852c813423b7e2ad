/*
 * Receives scale data broadcasts and passes on only those whose "extra_mac" matches the current
 * device. Each measurement is converted through QNScaleStoreData so that every result carries the
 * receiver's current user and device. ScaleEventReceiver extends this class, reusing its fields
 * and isForDevice.
 */
package com.qn.device.out;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qn.device.listener.QNScaleDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 把秤的数据广播(体重、测量、存储数据、电量、连接状态)交给 QNScaleDataListener，只处理当前设备的广播
 */
public class ScaleDataReceiver extends BroadcastReceiver {
    /**
     * device and user can be replaced while the receiver stays registered; later broadcasts and
     * results use the new values.
     */
    QNBleDevice device;
    QNUser user;
    final QNScaleDataListener listener;

    public ScaleDataReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        this.device = device;
        this.user = user;
        this.listener = listener;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    // 只处理当前设备的广播
    boolean isForDevice(Intent intent) {
        // A null device or a missing "extra_mac" extra means no broadcast matches. The mac
        // comparison is exact and case-sensitive.
        return device != null && device.getMac().equals(intent.getStringExtra("extra_mac"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isForDevice(intent)) {
            return;
        }
        switch (intent.getAction()) {
            case "com.qingniu.ble.BROADCAST_CONNECTION_STATE":
                listener.onScaleStateChange(device, intent.getIntExtra("extra_connection_state", 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT":
                // A missing weight extra is reported as 0.
                listener.onGetUnsteadyWeight(device, intent.getDoubleExtra("extra_weight", 0));
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA":
                // The intent's own extras are used as the data Bundle. A null user here gives a
                // BMI of 0.
                listener.onGetScaleData(device, toStoreData(intent.getExtras()).generateScaleData());
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA":
                List<QNScaleStoreData> storeData = new ArrayList<>();
                // If the list extra is missing, the listener still gets a call, with an empty
                // list.
                ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra("extra_store_data");
                if (bundles != null) {
                    for (Bundle bundle : bundles) {
                        storeData.add(toStoreData(bundle));
                    }
                }
                listener.onGetStoredScale(device, storeData);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA":
                listener.onGetElectric(device, intent.getIntExtra("extra_battery", 0));
                break;
            default:
                break;
        }
    }

    /**
     * Keys that are absent read as 0 through the Bundle defaults. Every entry shares the same user
     * and device objects.
     */
    private QNScaleStoreData toStoreData(Bundle bundle) {
        QNScaleStoreData storeData = new QNScaleStoreData();
        storeData.setUser(user);
        storeData.setBleDevice(device);
        storeData.setWeight(bundle.getDouble("extra_weight"));
        storeData.setResistance50(bundle.getInt("extra_resistance_50"));
        storeData.setResistance500(bundle.getInt("extra_resistance_500"));
        storeData.setHeartRate(bundle.getInt("extra_heart_rate"));
        return storeData;
    }
}

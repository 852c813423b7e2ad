/*
 * Handles the user-event broadcasts of a wsp scale for the current device only, using the matching
 * from its parent. Unlike the parent, a register reply changes the shared QNUser object in place
 * before the listener is told.
 */
package com.qn.device.out;

import android.content.Context;
import android.content.Intent;

import com.qn.device.listener.QNScaleDataListener;

/**
 * 把秤事件广播(注册、删除、访客、同步用户、bow 位置、SN)交给 QNScaleDataListener，只处理当前设备的广播
 */
public class ScaleEventReceiver extends ScaleDataReceiver {

    public ScaleEventReceiver(QNBleDevice device, QNUser user, QNScaleDataListener listener) {
        super(device, user, listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isForDevice(intent)) {
            return;
        }
        // success is read once for every action and is false when the extra is missing. The
        // register and SN cases do not use it.
        boolean success = intent.getBooleanExtra("extra_success", false);
        switch (intent.getAction()) {
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA":
                // 秤为新用户分配的位置与密钥
                user.setIndex(intent.getIntExtra("extra_user_index", 0));
                // A missing index or key extra is stored as 0.
                user.setSecret(intent.getIntExtra("extra_user_key", 0));
                listener.onRegisterUserComplete(device, user);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA":
            // Both kinds of delete broadcast arrive at the same callback.
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA":
                listener.onDeleteUserComplete(device, success);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA":
                listener.onVisitUserComplete(device, success);
                break;
            case "com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE":
                listener.onSyncUserInfoComplete(device, success);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION":
                listener.onGetBowLocation(device, success);
                break;
            case "com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN":
                // sn is null when the broadcast carries no "extra_sn".
                listener.onReadSnComplete(device, intent.getStringExtra("extra_sn"));
                break;
            default:
                // 连接状态由 ScaleDataReceiver 回调
                break;
        }
    }
}

/*
 * Bundles the scale, user, device, app delegate and Context that a handler works with. Every field
 * is final, so a handler stays tied to one set of these for its whole life; changing any of them
 * means building a new handler.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.listener.QNBleProtocolDelegate;

/**
 * 由 QNBleApi.buildProtocolHandler 构建，供自己管理蓝牙连接的 app 使用：保存秤、用户、设备与 app 的 delegate
 */
public class QNBleProtocolHandler {
    private final BleScale scale;
    private final BleUser user;
    private final QNBleDevice device;
    private final QNBleProtocolDelegate delegate;
    private final Context context;

    /**
     * The arguments are stored exactly as given, without null checks or copies.
     */
    public QNBleProtocolHandler(BleScale scale, BleUser user, QNBleDevice device, QNBleProtocolDelegate delegate, Context context) {
        this.scale = scale;
        this.user = user;
        this.device = device;
        this.delegate = delegate;
        this.context = context;
    }
}

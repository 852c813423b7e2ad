/*
 * Mutable SDK settings that are shared through ConfigManager. A new object does not check GPS-off,
 * has no enhanced broadcast, uses kg, and sets duration 0, which means scanning runs until it is
 * stopped.
 */
package com.qn.device.out;

import com.qn.device.constant.QNUnit;

/**
 * SDK 的配置，由 ConfigManager 共享
 */
public class QNConfig {
    // 不检查定位权限与定位服务
    private boolean notCheckGPS;
    // 扫描时发送增强广播
    private boolean enhanceBleBroadcast;
    // QNUnit 的值
    private int unit = QNUnit.UNIT_KG;
    // 扫描时长(ms)，0 表示一直扫描直到停止
    private long duration;

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public void setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
    }

    public int getUnit() {
        return unit;
    }

    /**
     * Any int is accepted here. UnitConverter turns values outside QNUnit into the kg code.
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The value is stored without a range check; the existing comment gives only the meaning of 0.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}

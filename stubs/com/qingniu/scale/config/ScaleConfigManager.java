// Stand-in for the maker's Bluetooth library: keeps the current scale settings.
package com.qingniu.scale.config;

import com.qingniu.scale.model.BleScaleConfig;

public class ScaleConfigManager {
    private static final ScaleConfigManager INSTANCE = new ScaleConfigManager();
    private volatile BleScaleConfig scaleConfig;

    public static ScaleConfigManager getInstance() {
        return INSTANCE;
    }

    public void setScaleConfig(BleScaleConfig scaleConfig) {
        this.scaleConfig = scaleConfig;
    }

    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }
}

/*
 * Holds one QNConfig in an eagerly created singleton; getConfig returns null until setConfig is
 * first called, and each call to setConfig replaces the earlier config.
 */
package com.qn.device.config;

import com.qn.device.out.QNConfig;

/**
 * 保存 SDK 共享的 QNConfig
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private QNConfig config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }
}

/*
 * Holds the appId and version of the config file in effect, as static fields that setFileData
 * overwrites together.
 */
package com.qn.device.util;

import com.qn.device.model.ParsedFileData;

/**
 * 已生效的配置文件数据
 */
public class SdkState {
    // 未加载配置文件时为空串，不为 null
    public static String appId = "";
    public static int version;

    public static void setFileData(ParsedFileData data) {
        // A null appId is stored as an empty string.
        appId = data.getAppId() == null ? "" : data.getAppId();
        version = data.getVersion();
    }
}

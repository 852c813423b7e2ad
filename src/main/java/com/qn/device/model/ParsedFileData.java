/*
 * A plain holder for four values read from a decrypted init file: appId, the allowed package
 * names, version and check mode. It has no validation, so every field keeps whatever the setters
 * were given.
 */
package com.qn.device.model;

/**
 * 解密后的初始化配置文件内容
 */
public class ParsedFileData {
    private String appId;
    // 逗号分隔的包名
    private String packageNames;
    /**
     * No rule on range or order is enforced here; the value is stored as given.
     */
    private int version;
    // 0 联网检查，1 离线检查
    private int checkMode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageNames() {
        return packageNames;
    }

    public void setPackageNames(String packageNames) {
        this.packageNames = packageNames;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCheckMode() {
        return checkMode;
    }

    public void setCheckMode(int checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public String toString() {
        // A null field prints inside the quotes as the text null, for example appId='null'.
        return "ParsedFileData{appId='" + appId + "', packageNames='" + packageNames
                + "', version=" + version + ", checkMode=" + checkMode + "}";
    }
}

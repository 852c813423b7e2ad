/*
 * The SSID and password of the WiFi network for a dual-mode scale. The two check methods do not
 * guard the setters, so they must be called separately.
 */
package com.qn.device.out;

import android.text.TextUtils;

/**
 * 双模秤要连接的 WiFi
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Both a null SSID and an empty SSID fail this check.
     */
    public boolean checkSSIDVail() {
        return !TextUtils.isEmpty(ssid);
    }

    // 密码可以为空串，但不能为 null
    public boolean checkPWDVail() {
        return pwd != null;
    }
}

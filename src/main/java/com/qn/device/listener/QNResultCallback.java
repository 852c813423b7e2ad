/*
 * A single result callback. WiFiRegisterTask passes it the code and message of the status it
 * stored.
 */
package com.qn.device.listener;

/**
 * 接口调用结果回调，code 为 CheckStatus 的 code
 */
public interface QNResultCallback {
    void onResult(int code, String msg);
}

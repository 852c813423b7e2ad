/*
 * A single callback that receives each log message as one string.
 */
package com.qn.device.listener;

/**
 * 日志监听
 */
public interface QNLogListener {
    void onLog(String log);
}

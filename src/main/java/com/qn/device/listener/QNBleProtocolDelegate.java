package com.qn.device.listener;

/**
 * 由 app 实现并传给 buildProtocolHandler，SDK 不调用其成员
 */
public interface QNBleProtocolDelegate {
}

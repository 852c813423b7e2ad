package com.qn.device.out;

/**
 * 秤端显示项的设置，由 QNUser 保存；SDK 目前不读取其中的项
 */
public class QNIndicateConfig {
}

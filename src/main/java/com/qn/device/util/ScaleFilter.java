/*
 * Filters scan results down to those that can be turned into a device.
 */
package com.qn.device.util;

import android.bluetooth.BluetoothAdapter;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * 过滤扫描结果
 */
public class ScaleFilter {

    // 有合法的 mac 地址和广播数据
    public static boolean isValidResult(ScanResult result) {
        // The null checks come first, so getAddress is reached only when there is a device; the
        // address must be colon-separated upper-case hex.
        return result != null && result.getDevice() != null && result.getScanRecord() != null
                && BluetoothAdapter.checkBluetoothAddress(result.getDevice().getAddress());
    }
}

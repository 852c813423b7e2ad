// Stand-in for the maker's Bluetooth library: reads the scale type from the "QN" manufacturer data.
package com.qingniu.scale.utils;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;

public class ScaleBleUtils {
    public static boolean isQNScale(ScanResult result) {
        ScanRecord record = result == null ? null : result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerData();
        return data != null && data.length >= 7 && data[0] == 0x51 && data[1] == 0x4E;
    }

    public static int checkScaleType(ScanResult result) {
        if (!isQNScale(result)) {
            return -1;
        }
        return result.getScanRecord().getManufacturerData()[2] & 0xFF;
    }
}

// Stand-in for the maker's Bluetooth library: parses an advertisement's AD structures (length, type, data).
package com.qingniu.qnble.scanner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ScanRecord {
    private String deviceName;
    private byte[] manufacturerData;
    private byte[] bytes;

    public static ScanRecord parseFromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ScanRecord record = new ScanRecord();
        record.bytes = bytes;
        int pos = 0;
        while (pos < bytes.length) {
            int length = bytes[pos] & 0xFF;
            if (length == 0 || pos + length >= bytes.length) {
                break;
            }
            int type = bytes[pos + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(bytes, pos + 2, pos + 1 + length);
            if ((type == 0x08 || type == 0x09) && record.deviceName == null) {
                record.deviceName = new String(data, StandardCharsets.UTF_8);
            } else if (type == 0xFF && record.manufacturerData == null) {
                record.manufacturerData = data;
            }
            pos += length + 1;
        }
        return record;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public byte[] getManufacturerData() {
        return manufacturerData;
    }

    public byte[] getBytes() {
        return bytes;
    }
}

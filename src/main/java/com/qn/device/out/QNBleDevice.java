/*
 * Describes one scanned scale. fill copies the mac, name and rssi from a scan result, and reads
 * the type, model, feature flags and default algorithm from fixed offsets of the manufacturer
 * data. buildFromScanData first parses raw advertisement bytes and rejects anything that is not a
 * QN scale or fails ScaleFilter, then fills the object. buildWithIds sets only the mac and model
 * for a device that is already known. Subclasses call fill and read their weight bytes from the
 * array it returns.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothDevice;

import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.util.ScaleFilter;

import java.util.Locale;

/**
 * 扫描到的秤，各项信息读自广播的厂商数据(0x51 0x4E 开头)
 */
public class QNBleDevice {
    private String mac;
    private String name;
    private String modeId;
    private int rssi;
    private int deviceType;
    private int defaultAlgorithm;
    private boolean supportWifi;
    private boolean extendedBroadcast;
    private boolean otherBroadcastScale;
    private boolean unsupportedScale;
    private boolean supportBow;
    private boolean supportEightElectrodes;

    /**
     * Returns this device filled from the advertisement, or null when it is not a scale of this SDK.
     */
    public QNBleDevice buildFromScanData(BluetoothDevice bluetoothDevice, int rssi, byte[] scanData) {
        // The raw bytes are parsed into a ScanRecord so the same library checks and the same fill
        // apply as for ordinary scan results.
        ScanResult result = new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(scanData), rssi);
        // When a result is rejected, this object is left untouched and the caller gets null
        // instead of this.
        if (!ScaleBleUtils.isQNScale(result) || !ScaleFilter.isValidResult(result)) {
            return null;
        }
        // The array that fill returns is not needed here; only the broadcast and kitchen
        // subclasses read the bytes after index 6.
        fill(result);
        return this;
    }

    /**
     * Sets only the mac and model id. Name, rssi, type and flags keep their earlier values, which
     * are null, 0 or false on a new object.
     */
    public QNBleDevice buildWithIds(String mac, String modelId) {
        this.mac = mac;
        this.modeId = modelId;
        return this;
    }

    // 厂商数据: QN, 类型, 型号(2), 标志位, 默认算法, 之后是广播秤的体重与状态
    byte[] fill(ScanResult result) {
        // fill reads data[2] through data[6], so the manufacturer data must be at least 7 bytes
        // long.
        byte[] data = result.getScanRecord().getManufacturerData();
        this.mac = result.getDevice().getAddress();
        this.name = result.getScanRecord().getDeviceName();
        this.rssi = result.getRssi();
        // The & 0xFF masks the byte to an unsigned value, so a type byte of 0xF0 gives 240 rather
        // than -16.
        this.deviceType = data[2] & 0xFF;
        // The model id is the two bytes written as four upper-case hex digits, for example 0x00
        // and 0x1A give "001A". Locale.US keeps the digits ASCII.
        this.modeId = String.format(Locale.US, "%02X%02X", data[3], data[4]);
        // Each feature is one bit of data[5], from 0x01 to 0x20. The two highest bits are not
        // read.
        int flags = data[5];
        this.supportWifi = (flags & 0x01) != 0;
        this.extendedBroadcast = (flags & 0x02) != 0;
        this.otherBroadcastScale = (flags & 0x04) != 0;
        this.unsupportedScale = (flags & 0x08) != 0;
        this.supportBow = (flags & 0x10) != 0;
        this.supportEightElectrodes = (flags & 0x20) != 0;
        // The default algorithm is read unsigned, so it can range from 0 to 255.
        this.defaultAlgorithm = data[6] & 0xFF;
        return data;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getModeId() {
        return modeId;
    }

    public int getRssi() {
        return rssi;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDefaultAlgorithm() {
        return defaultAlgorithm;
    }

    public boolean isSupportWifi() {
        return supportWifi;
    }

    public boolean isExtendedBroadcast() {
        return extendedBroadcast;
    }

    public boolean isOtherBroadcastScale() {
        return otherBroadcastScale;
    }

    public boolean isUnsupportedScale() {
        return unsupportedScale;
    }

    public boolean isSupportBow() {
        return supportBow;
    }

    public boolean isSupportEightElectrodes() {
        return supportEightElectrodes;
    }
}

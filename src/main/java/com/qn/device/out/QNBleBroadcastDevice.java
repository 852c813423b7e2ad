/*
 * Adds the weight and steady flag from the advertisement on top of what fill reads. buildData must
 * run before the getters return anything but 0 and false.
 */
package com.qn.device.out;

import android.content.Context;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * 广播秤(类型 120、121)，带广播里的体重与稳定标志
 */
public class QNBleBroadcastDevice extends QNBleDevice {
    // kg
    private double weight;
    private boolean steady;

    public void buildData(Context context, ScanResult result) {
        byte[] data = fill(result);
        // If the manufacturer data is shorter than 10 bytes, weight and steady keep their earlier
        // values.
        if (data.length >= 10) {
            // Bytes 7 and 8 form a big-endian count of 0.01 kg. For example, 0x1B and 0x58 give
            // 7000, which is 70.00 kg.
            this.weight = (((data[7] & 0xFF) << 8) | (data[8] & 0xFF)) / 100.0;
            this.steady = (data[9] & 0x01) != 0;
        }
    }

    public double getWeight() {
        return weight;
    }

    public boolean isSteady() {
        return steady;
    }
}

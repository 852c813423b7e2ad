/*
 * Adds the kitchen-scale weight in grams and the steady flag to the fields that fill reads.
 */
package com.qn.device.out;

import com.qingniu.qnble.scanner.ScanResult;

/**
 * 厨房秤(类型 123)，广播里的重量以 0.1g 为单位
 */
public class QNBleKitchenDevice extends QNBleDevice {
    // g
    private double weight;
    private boolean steady;

    public void buildData(ScanResult result) {
        byte[] data = fill(result);
        // If the data is shorter than 10 bytes, weight and steady keep their earlier values.
        if (data.length >= 10) {
            // Same byte layout as the broadcast scale, but counted in 0.1 g. For example, 0x04 and
            // 0x E2 give 1250, which is 125.0 g.
            this.weight = (((data[7] & 0xFF) << 8) | (data[8] & 0xFF)) / 10.0;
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

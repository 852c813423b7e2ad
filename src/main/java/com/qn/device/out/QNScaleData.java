/*
 * An immutable result of one measurement. The BMI is computed once in the constructor, so later
 * changes to the user's height do not affect it.
 */
package com.qn.device.out;

import java.math.BigDecimal;

/**
 * 一次测量的结果，BMI 由用户身高算出
 */
public class QNScaleData {
    private final QNUser user;
    // kg
    private final double weight;
    private final int resistance50;
    private final int resistance500;
    private final int heartRate;
    private final QNBleDevice bleDevice;
    private final double bmi;

    /**
     * The constructor is package-private, so QNScaleStoreData.generateScaleData is how a result is
     * made.
     */
    QNScaleData(QNUser user, double weight, int resistance50, int resistance500, int heartRate, QNBleDevice bleDevice) {
        this.user = user;
        this.weight = weight;
        this.resistance50 = resistance50;
        this.resistance500 = resistance500;
        this.heartRate = heartRate;
        this.bleDevice = bleDevice;
        // BMI = 体重(kg) / 身高(m)^2，保留一位小数；没有身高时为 0
        double heightM = user == null ? 0 : user.getHeight() / 100.0;
        // For example, 70 kg at 175 cm: 70 / 1.75² = 22.857, which rounds half-up to 22.9. A null
        // user or a height of 0 or less gives 0.
        this.bmi = heightM <= 0 ? 0 : new BigDecimal(weight / (heightM * heightM)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public QNUser getUser() {
        return user;
    }

    public double getWeight() {
        return weight;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public QNBleDevice getBleDevice() {
        return bleDevice;
    }

    public double getBmi() {
        return bmi;
    }
}

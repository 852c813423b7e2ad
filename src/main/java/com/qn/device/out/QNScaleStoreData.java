/*
 * A mutable set of raw values for one measurement. ScaleDataReceiver fills it from a broadcast
 * Bundle, and generateScaleData freezes it into a QNScaleData.
 */
package com.qn.device.out;

/**
 * 一次测量的原始值；generateScaleData 由它算出 QNScaleData
 */
public class QNScaleStoreData {
    /**
     * This may be null; the generated data then has a BMI of 0.
     */
    private QNUser user;
    // kg
    private double weight;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private QNBleDevice bleDevice;

    /**
     * Every call builds a new QNScaleData from the current field values, so setters called
     * afterwards do not change data that was already generated.
     */
    public QNScaleData generateScaleData() {
        return new QNScaleData(user, weight, resistance50, resistance500, heartRate, bleDevice);
    }

    public QNUser getUser() {
        return user;
    }

    public void setUser(QNUser user) {
        this.user = user;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public QNBleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(QNBleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}

// Stand-in for the maker's Bluetooth library: the scale settings (its unit code).
package com.qingniu.scale.model;

import java.io.Serializable;

public class BleScaleConfig implements Serializable {
    private int scaleUnit;

    public int getScaleUnit() {
        return scaleUnit;
    }

    public void setScaleUnit(int scaleUnit) {
        this.scaleUnit = scaleUnit;
    }
}

/*
 * Maps a QNUnit value to the unit code the scale uses. Each code is a single bit: 1, 2, 4 or 8.
 */
package com.qn.device.config;

import com.qn.device.constant.QNUnit;

/**
 * QNUnit 转换为秤的单位码
 */
public class UnitConverter {
    public static final int SCALE_UNIT_KG = 1;
    public static final int SCALE_UNIT_LB = 2;
    public static final int SCALE_UNIT_JIN = 4;
    public static final int SCALE_UNIT_ST = 8;

    // 未知单位按 kg 处理
    public static int toScaleUnit(int qnUnit) {
        // For example, UNIT_ST (3) gives 8 and UNIT_LB (1) gives 2. UNIT_KG (0), negative values
        // and values above 3 all fall to the default and give 1.
        switch (qnUnit) {
            case QNUnit.UNIT_LB:
                return SCALE_UNIT_LB;
            case QNUnit.UNIT_JIN:
                return SCALE_UNIT_JIN;
            case QNUnit.UNIT_ST:
                return SCALE_UNIT_ST;
            default:
                return SCALE_UNIT_KG;
        }
    }
}

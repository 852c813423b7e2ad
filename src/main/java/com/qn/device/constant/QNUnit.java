/*
 * Weight unit values held in QNConfig.unit, which defaults to UNIT_KG. UnitConverter maps them to
 * scale codes.
 */
package com.qn.device.constant;

/**
 * 体重单位
 */
public interface QNUnit {
    int UNIT_KG = 0;
    int UNIT_LB = 1;
    int UNIT_JIN = 2;
    int UNIT_ST = 3;
}

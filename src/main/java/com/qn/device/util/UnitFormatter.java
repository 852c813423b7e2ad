/*
 * Formats a kilogram weight as text in the unit given by a scale unit code, with one decimal.
 */
package com.qn.device.util;

import com.qn.device.config.UnitConverter;

import java.util.Locale;

/**
 * 体重按秤的单位码格式化，保留一位小数
 */
public class UnitFormatter {
    private static final double KG_TO_LB = 2.2046226;

    public static String format(double kg, int scaleUnit) {
        switch (scaleUnit) {
            case UnitConverter.SCALE_UNIT_LB:
                return String.format(Locale.US, "%.1flb", kg * KG_TO_LB);
            case UnitConverter.SCALE_UNIT_JIN:
                // One jin is half a kilogram, so 60.5 kg gives 121.0斤; unknown codes fall back to
                // kg.
                return String.format(Locale.US, "%.1f斤", kg * 2);
            case UnitConverter.SCALE_UNIT_ST:
                // 先取 0.1lb 的整数，再拆成英石和磅，14lb = 1st
                long tenths = Math.round(kg * KG_TO_LB * 10);
                // Rounding to tenths before splitting keeps the pound part below 14.0; 60.5 kg
                // gives 1334 tenths, which is 9st 7.4lb.
                return String.format(Locale.US, "%dst %.1flb", tenths / 140, (tenths % 140) / 10.0);
            default:
                return String.format(Locale.US, "%.1fkg", kg);
        }
    }
}

/*
 * Checks and encodes decimal-degree coordinate strings for bow scales.
 */
package com.qn.device.util;

import java.math.BigDecimal;

/**
 * bow秤的经纬度：十进制度数，编码为百万分之一度的整数
 */
public class CoordinateCodec {

    // 可带 '-'，绝对值不超过180，最多6位小数
    public static boolean isValid(String value) {
        if (value == null || !value.matches("-?\\d{1,3}(\\.\\d{1,6})?")) {
            return false;
        }
        // The pattern alone lets 999.5 through; this bound cuts it to 180, so -180.000000 passes
        // and 180.1 fails.
        return new BigDecimal(value).abs().compareTo(BigDecimal.valueOf(180)) <= 0;
    }

    // "113.93" -> "113930000"
    public static String encode(String value) {
        // toBigInteger drops any seventh decimal, but values that pass isValid have six at most,
        // so encoding is exact; -22.5 gives -22500000.
        return new BigDecimal(value).movePointRight(6).toBigInteger().toString();
    }
}

/*
 * The user's body shape, held by QNUser with SHAPE_NONE as the default. Each code equals the
 * ordinal, 0 to 3.
 */
package com.qn.device.constant;

/**
 * 用户体型
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_SLIM(1),
    SHAPE_NORMAL(2),
    SHAPE_STRONG(3);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

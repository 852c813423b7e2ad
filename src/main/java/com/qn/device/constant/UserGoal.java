/*
 * The user's goal, held by QNUser with GOAL_NONE as the default. Each code equals the constant's
 * ordinal, 0 to 3.
 */
package com.qn.device.constant;

/**
 * 用户目标
 */
public enum UserGoal {
    GOAL_NONE(0),
    GOAL_LOSE_FAT(1),
    GOAL_STAY_HEALTH(2),
    GOAL_GAIN_MUSCLE(3);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

/*
 * Maps a user's shape and goal pair to an algorithm code, and shifts that code for athletes on wsp
 * scales.
 */
package com.qn.device.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * 根据体型和目标匹配算法
 */
public class ShapeAlgorithmMatcher {

    // 0 未设置，10 使用设备默认算法，-1 没有对应算法
    public static int match(UserShape shape, UserGoal goal) {
        if (shape == UserShape.SHAPE_NONE && goal == UserGoal.GOAL_NONE) {
            return 0;
        }
        if (shape == UserShape.SHAPE_NORMAL && goal == UserGoal.GOAL_STAY_HEALTH) {
            return 10;
        }
        if (shape == UserShape.SHAPE_SLIM && goal == UserGoal.GOAL_GAIN_MUSCLE) {
            return 11;
        }
        if (shape == UserShape.SHAPE_STRONG && goal == UserGoal.GOAL_LOSE_FAT) {
            return 12;
        }
        // Any other pair gives -1, even one with a shape but no goal, such as slim with GOAL_NONE.
        return -1;
    }

    // 运动员模式的 wsp 算法加 100
    public static int toWspAlgorithm(int athleteType, int algorithm) {
        // Only athlete type 1 shifts the code, so 11 becomes 111, while any other type keeps 11.
        return athleteType == 1 ? algorithm + 100 : algorithm;
    }
}

/*
 * The measured user. build sets every field at once and returns this for chaining. toBleUser
 * converts to the library's BleUser, and applyBleUser copies a BleUser back into this object. The
 * package-private setIndex and setSecret let ScaleEventReceiver store what the scale assigns when
 * it registers a user.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.util.BirthdayUtils;

import java.util.Date;

/**
 * 测量的用户，由 QNBleApi.buildUser 校验后构建
 */
public class QNUser {
    private String userId;
    // cm
    private int height;
    // "male" 或 "female"
    private String gender;
    private Date birthDay;
    // 0 普通, 1 运动员
    private int athleteType;
    /**
     * These defaults hold only until build, which stores whatever it is passed, including null.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    // kg
    private double clothesWeight;
    // wsp 秤上的用户位置与密钥
    private int index;
    private int secret;
    private QNIndicateConfig indicateConfig;

    /**
     * build performs no checks; it overwrites all eleven fields and returns this.
     */
    public QNUser build(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape,
                        UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * The user as the scale is given it; null for a gender other than "male" or "female".
     */
    public BleUser toBleUser(QNUser user) {
        int gender;
        // The string compare is exact and case-sensitive, so "Male" or null leads to the null
        // return.
        if ("male".equals(user.getGender())) {
            gender = 1;
        } else if ("female".equals(user.getGender())) {
            gender = 0;
        } else {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setHeight(user.getHeight());
        bleUser.setGender(gender);
        bleUser.setBirthday(user.getBirthDay());
        bleUser.setAthleteType(user.getAthleteType());
        bleUser.setClothesWeight(user.getClothesWeight());
        bleUser.setUserIndex(user.getIndex());
        bleUser.setUserKey(user.getSecret());
        return bleUser;
    }

    /**
     * Gender 1 becomes "male" and any other value becomes "female". userId, shape, goal and
     * indicateConfig are left unchanged.
     */
    public void applyBleUser(BleUser bleUser) {
        this.height = bleUser.getHeight();
        this.gender = bleUser.getGender() == 1 ? "male" : "female";
        this.birthDay = bleUser.getBirthday();
        this.athleteType = bleUser.getAthleteType();
        this.clothesWeight = bleUser.getClothesWeight();
        this.index = bleUser.getUserIndex();
        this.secret = bleUser.getUserKey();
    }

    public String getUserId() {
        return userId;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public int getIndex() {
        return index;
    }

    // 秤注册用户后回传的位置
    void setIndex(int index) {
        this.index = index;
    }

    public int getSecret() {
        return secret;
    }

    /**
     * This is package-private and is written from the scale's register reply, next to setIndex.
     */
    void setSecret(int secret) {
        this.secret = secret;
    }

    @Override
    public String toString() {
        // A null birthday prints as null; otherwise it is formatted with BirthdayUtils.format.
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender
                + "', birthDay=" + (birthDay == null ? null : BirthdayUtils.format(birthDay))
                + ", athleteType=" + athleteType + ", userShape=" + userShape + ", userGoal=" + userGoal
                + ", clothesWeight=" + clothesWeight + ", index=" + index + ", secret=" + secret + "}";
    }
}

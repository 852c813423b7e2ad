/*
 * Result codes and English messages returned by API calls. The hundreds of each code group its
 * cause, and every error is 1101 or higher. OK alone is 0.
 */
package com.qn.device.constant;

/**
 * 接口调用的结果码
 */
public enum CheckStatus {
    OK(0, "success"),
    ERROR_NOT_INIT_SDK(1101, "sdk not initialized"),
    ERROR_ILLEGAL_ARGUMENT(1102, "illegal argument"),
    ERROR_INVALIDATE_APP_ID(1103, "invalid appId"),
    ERROR_PACKAGE_NAME(1104, "package name not allowed"),
    ERROR_INIT_FILE(1105, "invalid init file"),
    ERROR_FIRST_DATA_FILE_URI(1106, "init file not found or empty"),
    ERROR_BLUETOOTH_UNSUPPORTED(1201, "bluetooth LE unsupported"),
    ERROR_BLUETOOTH_CLOSED(1202, "bluetooth closed"),
    ERROR_LOCATION_PERMISSION(1203, "no location permission"),
    ERROR_MISS_DISCOVERY_LISTENER(1301, "discovery listener not set"),
    ERROR_MISS_DATA_LISTENER(1302, "data listener not set"),
    ERROR_DEVICE_TYPE(1303, "unsupported device type"),
    ERROR_USER_ID_EMPTY(1401, "user id empty"),
    ERROR_USER_GENDER(1402, "invalid gender"),
    ERROR_USER_BIRTHDAY(1403, "invalid birthday"),
    ERROR_USER_ATHLETE_TYPE(1404, "invalid athlete type"),
    ERROR_USER_SHAPE_GOAL_TYPE(1405, "no algorithm for shape and goal"),
    ERROR_WSP_USER_INDEX(1406, "invalid user index"),
    ERROR_WSP_USER_SECRET(1407, "invalid user secret"),
    ERROR_WIFI_PARAMS(1501, "invalid wifi params"),
    ERROR_REGISTER_DEVICE(1502, "device register failed");

    /**
     * Codes are grouped by range: 11xx covers SDK init and the init file, 12xx Bluetooth and
     * location, 13xx listeners and device type, 14xx user fields, and 15xx WiFi and device
     * registration.
     */
    private final int code;
    /**
     * The fixed English text that is passed along with the code, for example to
     * QNResultCallback.onResult.
     */
    private final String msg;

    CheckStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

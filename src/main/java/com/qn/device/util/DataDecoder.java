/*
 * Reads the decrypted config JSON into a ParsedFileData, returning null whenever the text cannot
 * be used.
 */
package com.qn.device.util;

import com.qn.device.model.ParsedFileData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析解密后的配置文件 JSON
 */
public class DataDecoder {

    // 不是 JSON 或没有 appId 时返回 null
    public static ParsedFileData decode(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Object appId = object.opt("appId");
            // appId must be a non-empty JSON string; a number in that field is refused rather than
            // converted.
            if (!(appId instanceof String) || ((String) appId).isEmpty()) {
                return null;
            }
            ParsedFileData data = new ParsedFileData();
            data.setAppId((String) appId);
            // optString turns a missing key into an empty string, and version and checkMode
            // default to 0.
            data.setPackageNames(object.optString("packageNames"));
            data.setVersion(object.optInt("version", 0));
            data.setCheckMode(object.optInt("checkMode", 0));
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Reads and writes the SDK's config file as UTF-8 text. The downloaded copy always lives under one
 * fixed name in the app's files directory, and hasLocalFile and writeFile both go through
 * getLocalFilePath to reach it.
 */
package com.qn.device.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 配置文件的读写
 */
public class DataFileUtils {

    public static boolean isFileExist(Context context, String path) {
        // isFile is false both for a missing path and for a directory.
        return new File(path).isFile();
    }

    // 读取失败返回 null
    public static String readFile(Context context, String path) {
        // The whole file is collected in memory before decoding, so a multi-byte character split
        // across two 4096-byte reads still decodes correctly.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    // 从服务器获取的配置文件保存在 app 的 files 目录
    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), "qn_sdk_config.qn").getAbsolutePath();
    }

    public static boolean hasLocalFile(Context context) {
        return new File(getLocalFilePath(context)).isFile();
    }

    public static boolean writeFile(Context context, String body) {
        // FileOutputStream truncates an existing file, so each write replaces the previous config
        // completely; any IOException is reported as false.
        try (OutputStream out = new FileOutputStream(getLocalFilePath(context))) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

/*
 * Posts form-encoded requests to a server whose base address comes from the qn.server.url system
 * property, and returns the response body as UTF-8 text. requestConfig and registerDevice only
 * build the body, encoding each value. Both share post, which turns a missing base address, a
 * status other than 200 and network errors into IOException.
 */
package com.qn.device.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 请求服务器，地址取系统属性 qn.server.url
 */
public class RequestClient {
    /**
     * Applies to both connecting and reading, so a stalled server fails each phase after five
     * seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    // 获取配置文件
    public static String requestConfig(String appId) throws IOException {
        return post("/config", "appId=" + encode(appId));
    }

    // 注册双模秤
    public static String registerDevice(String appId, String mac, String modelId) throws IOException {
        return post("/device/register", "appId=" + encode(appId) + "&mac=" + encode(mac) + "&modelId=" + encode(modelId));
    }

    private static String post(String path, String body) throws IOException {
        String base = System.getProperty("qn.server.url");
        if (base == null || base.isEmpty()) {
            // A missing property fails like a network error, so callers need only one IOException
            // path.
            throw new IOException("server unreachable");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body stream is closed before getResponseCode, which sends the request and waits
            // for the status.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Other 2xx codes, such as 201 or 204, are treated as failures too.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    result.write(buffer, 0, n);
                }
                return new String(result.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // The connection is released on every path, including the HTTP error thrown above.
            conn.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // A null value becomes an empty field, so a null mac is sent as mac= with nothing after
        // it.
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}

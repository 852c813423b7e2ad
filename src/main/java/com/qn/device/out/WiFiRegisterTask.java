/*
 * Registers a dual-mode scale with the server on a background thread. doInBackground records the
 * mac and sends the request. onPostExecute then adds the mac to the shared list on success, stores
 * the outcome in QNBleApi.lastStatus, and reports it through the callback.
 */
package com.qn.device.out;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.util.AsyncTaskBase;
import com.qn.device.util.RequestClient;
import com.qingniu.qnble.utils.QNLogUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 向服务器注册双模秤，参数依次为 appId、mac、modelId；注册成功的 mac 加入 registeredMacs
 */
public class WiFiRegisterTask extends AsyncTaskBase<String, Integer, Boolean, QNBleApi> {
    private final QNResultCallback callback;
    /**
     * This is the caller's list, which is appended to directly; nothing prevents the same mac from
     * being added twice.
     */
    private final List<String> registeredMacs;
    /**
     * This is written in doInBackground and read in onPostExecute, so it carries the mac from one
     * step to the next.
     */
    private String mac;

    public WiFiRegisterTask(QNBleApi ref, QNResultCallback callback, List<String> registeredMacs) {
        super(ref);
        this.callback = callback;
        this.registeredMacs = registeredMacs;
    }

    @Override
    protected void onPreExecute(QNBleApi api) {

    }

    @Override
    protected Boolean doInBackground(QNBleApi api, String... params) {
        // params must hold three values in the order appId, mac, modelId, or indexing them fails.
        mac = params[1];
        try {
            String body = RequestClient.registerDevice(params[0], params[1], params[2]);
            // Only a response whose JSON "code" equals the string "20000" counts as a
            // registration.
            return "20000".equals(new JSONObject(body).getString("code"));
        } catch (Exception e) {
            QNLogUtils.logAndWrite("WiFiRegisterTask", "注册设备失败：" + e);
            // Any failure, such as a network error, invalid JSON or a missing "code", is logged
            // and treated the same as a rejected registration.
            return false;
        }
    }

    @Override
    protected void onPostExecute(QNBleApi api, Boolean registered) {
        if (registered) {
            registeredMacs.add(mac);
            QNBleApi.lastStatus = CheckStatus.OK;
        } else {
            // lastStatus is static, so this result replaces the status of whatever call set it
            // before.
            QNBleApi.lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
        }
        // A failure reaches the callback as 1502 with the message "device register failed"; a
        // success arrives as 0 with "success".
        callback.onResult(QNBleApi.lastStatus.getCode(), QNBleApi.lastStatus.getMsg());
    }
}

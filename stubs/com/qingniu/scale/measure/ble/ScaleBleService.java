// Stand-in for the maker's Bluetooth library: the connection service of a plain BLE scale.
// Like the other connection services, it drives no scale (see ScaleServiceStandIn).
package com.qingniu.scale.measure.ble;

import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.measure.ScaleServiceStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleBleService extends ScaleServiceStandIn {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        ctx.startService(startIntent(ctx, ScaleBleService.class, scale, user));
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, ScaleBleService.class));
    }

    public static void setWiFi(Context ctx, String ssid, String pwd) {
        Intent intent = new Intent(ctx, ScaleBleService.class);
        intent.putExtra("extra_ssid", ssid);
        intent.putExtra("extra_pwd", pwd);
        ctx.startService(intent);
    }
}

// Stand-in for the maker's Bluetooth library: the connection service of a plain BLE scale.
// It does not drive a real radio or scale; the scale's own broadcasts are sent by whoever
// plays the scale (the example, a test).
package com.qingniu.scale.measure.ble;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleBleService extends Service {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        Intent intent = new Intent(ctx, ScaleBleService.class);
        intent.putExtra("extra_scale", scale);
        intent.putExtra("extra_user", user);
        ctx.startService(intent);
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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

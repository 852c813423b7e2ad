// Stand-in for the maker's Bluetooth library: the connection service of a Wi-Fi + BLE (WSP) scale.
// It does not drive a real radio or scale; the scale's own broadcasts are sent by whoever
// plays the scale (the example, a test).
package com.qingniu.scale.wsp.ble;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleWspBleService extends Service {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        Intent intent = new Intent(ctx, ScaleWspBleService.class);
        intent.putExtra("extra_scale", scale);
        intent.putExtra("extra_user", user);
        ctx.startService(intent);
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, ScaleWspBleService.class));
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

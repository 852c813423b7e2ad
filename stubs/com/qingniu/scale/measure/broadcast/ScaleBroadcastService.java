// Stand-in for the maker's Bluetooth library: the service that listens to a broadcast scale.
// It does not drive a real radio or scale; the scale's own broadcasts are sent by whoever
// plays the scale (the example, a test).
package com.qingniu.scale.measure.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleBroadcastService extends Service {
    public static void start(Context ctx, BleScale scale, BleUser user, boolean notCheckGPS) {
        Intent intent = new Intent(ctx, ScaleBroadcastService.class);
        intent.putExtra("extra_scale", scale);
        intent.putExtra("extra_user", user);
        intent.putExtra("extra_not_check_gps", notCheckGPS);
        ctx.startService(intent);
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, ScaleBroadcastService.class));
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

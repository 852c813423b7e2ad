// Stand-in for the maker's Bluetooth library: the service that listens to a broadcast scale.
// Like the other connection services, it drives no scale (see ScaleServiceStandIn).
package com.qingniu.scale.measure.broadcast;

import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.measure.ScaleServiceStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class ScaleBroadcastService extends ScaleServiceStandIn {
    public static void start(Context ctx, BleScale scale, BleUser user, boolean notCheckGPS) {
        Intent intent = startIntent(ctx, ScaleBroadcastService.class, scale, user);
        intent.putExtra("extra_not_check_gps", notCheckGPS);
        ctx.startService(intent);
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, ScaleBroadcastService.class));
    }
}

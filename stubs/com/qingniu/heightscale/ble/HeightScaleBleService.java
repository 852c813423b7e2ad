// Stand-in for the maker's Bluetooth library: the connection service of a height scale.
// Like the other connection services, it drives no scale (see ScaleServiceStandIn).
package com.qingniu.heightscale.ble;

import android.content.Context;
import android.content.Intent;

import com.qingniu.scale.measure.ScaleServiceStandIn;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public class HeightScaleBleService extends ScaleServiceStandIn {
    public static void start(Context ctx, BleScale scale, BleUser user) {
        ctx.startService(startIntent(ctx, HeightScaleBleService.class, scale, user));
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, HeightScaleBleService.class));
    }
}

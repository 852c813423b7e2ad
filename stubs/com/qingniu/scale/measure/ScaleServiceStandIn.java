// Stand-in for the maker's Bluetooth library: what its connection services share. They do not
// drive a real radio or scale; each is started with the scale and user as extras and does nothing
// more, and the scale's own broadcasts are sent by whoever plays the scale (the example, a test).
package com.qingniu.scale.measure;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

public abstract class ScaleServiceStandIn extends Service {
    protected static Intent startIntent(Context ctx, Class<? extends Service> service, BleScale scale, BleUser user) {
        return new Intent(ctx, service).putExtra("extra_scale", scale).putExtra("extra_user", user);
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

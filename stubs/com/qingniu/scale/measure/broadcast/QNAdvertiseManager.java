// Stand-in for the maker's Bluetooth library: the phone's own advertising for broadcast scales.
// It does not drive a real radio; it only keeps whether it is advertising.
package com.qingniu.scale.measure.broadcast;

import android.content.Context;

import com.qingniu.scale.decoder.AdvertiseStatusCallback;

public class QNAdvertiseManager {
    private static final QNAdvertiseManager INSTANCE = new QNAdvertiseManager();
    private volatile AdvertiseStatusCallback callback;
    private volatile boolean advertising;

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        INSTANCE.callback = callback;
        return INSTANCE;
    }

    public void advertise(Context ctx, String mac, String modelId, int unit) {
        advertising = true;
        if (callback != null) {
            callback.onStartSuccess();
        }
    }

    public void stop(Context ctx) {
        advertising = false;
    }

    public boolean isAdvertising() {
        return advertising;
    }
}

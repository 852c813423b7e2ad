// Stand-in for the maker's Bluetooth library: tells whether the phone's own advertising started.
package com.qingniu.scale.decoder;

public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}

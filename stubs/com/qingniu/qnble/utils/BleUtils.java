// Stand-in for the maker's Bluetooth library: Bluetooth and location checks on the Android APIs.
package com.qingniu.qnble.utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

public class BleUtils {
    public static boolean isSupportBLE(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static BluetoothAdapter getBluetoothAdapter(Context ctx) {
        BluetoothManager manager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }

    public static boolean isEnable(Context ctx) {
        BluetoothAdapter adapter = getBluetoothAdapter(ctx);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean hasPermission(Context ctx, String perm) {
        return ctx.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasLocationPermission(Context ctx) {
        return hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isLocationOpen(Context ctx) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

// Stand-in for the maker's Bluetooth library: its scan service. It does not drive a real radio; it only
// announces start and stop. Whoever plays the scale sends "action_device_appear".
package com.qingniu.qnble.scanner;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BleScanService {
    public static void startScan(Context ctx, String scanId) {
        send(ctx, "action_start_scan", scanId);
    }

    public static void startScan(Context ctx, String scanId, boolean notCheckGPS) {
        send(ctx, "action_start_scan", scanId);
    }

    public static void stopScan(Context ctx, String scanId) {
        send(ctx, "action_stop_scan", scanId);
    }

    private static void send(Context ctx, String action, String scanId) {
        Intent intent = new Intent(action);
        intent.putExtra("extra_scan_id", scanId);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }
}

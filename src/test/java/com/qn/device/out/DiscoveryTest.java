/*
 * Robolectric tests for scanning and for building devices from scan data. Scan events reach the
 * api as broadcasts sent through TestSupport, where ScanReceiver filters them by QNBleApi.SCAN_ID
 * and turns them into discovery-listener calls that the Recorder logs by name. The start checks
 * are exercised one at a time, clearing each earlier failure before the next call. The build tests
 * feed advertisements made by TestSupport.advertisement straight to the api.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.MAC;
import static com.qn.device.out.TestSupport.advertisement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private final QNBleDeviceDiscoveryListener listener = recorder.as(QNBleDeviceDiscoveryListener.class);

    /**
     * Gets a BluetoothDevice for a mac from the default adapter, the form an app's own scan hands
     * to the build methods.
     */
    private static BluetoothDevice remote(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    @Test
    public void discoversScalesOfThisSdkOnly() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        api.setBleDeviceDiscoveryListener(listener);
        TestSupport.Results results = new TestSupport.Results();
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.OK.getCode(), results.next());

        // A scale advertisement of type 140, model 0x002A and default algorithm 5 becomes the
        // single device checked below.
        TestSupport.appear(advertisement("QN-Scale", 140, 0x002A, 0x31, 5));
        // A record with only a name: the log shows a single onDeviceDiscover, so this record
        // produces none.
        TestSupport.appear(new byte[]{5, 0x09, 'L', 'a', 'm', 'p'});
        // The failure code 7 is handed to onScanFail unchanged.
        TestSupport.send(new Intent("action_scan_fail").putExtra("extra_scan_id", QNBleApi.SCAN_ID).putExtra("extra_error_code", 7));
        // A start broadcast with a foreign scan id is dropped by ScanReceiver, so neither
        // onStartScan nor its duration timer runs a second time.
        TestSupport.send(new Intent("action_start_scan").putExtra("extra_scan_id", "other-app"));

        QNBleDevice device = (QNBleDevice) recorder.args.get("onDeviceDiscover")[0];
        // The device takes its mac, name, model id, rssi, type and algorithm from the one scan,
        // with the rssi expected to be -60.
        assertEquals(MAC + " QN-Scale 002A -60 140 5", device.getMac() + " " + device.getName() + " " + device.getModeId() + " "
                + device.getRssi() + " " + device.getDeviceType() + " " + device.getDefaultAlgorithm());
        // All three capability flags are expected to be true for this advertisement.
        assertTrue(device.isSupportWifi() && device.isSupportBow() && device.isSupportEightElectrodes());

        // A plain scale connected keeps no scan; a refusal before is not reported.
        api.setDataListener(recorder.as(QNScaleDataListener.class));
        api.connectDevice(device, null, results);
        api.connectDevice(null, null, results);
        // The codes from both connects are cleared, so the next read is the stop's own answer.
        results.codes.clear();
        api.stopBleDeviceDiscovery(results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        // The full log in arrival order: the foreign start and the name-only record added nothing,
        // and the stop is logged once.
        assertEquals("[onStartScan, onDeviceDiscover, onScanFail 7, onStopScan]", recorder.lines.toString());
        // These last two calls carry no assertions; stopping again with a null result callback
        // after connecting a type-120 device must simply not throw.
        api.connectDevice(TestSupport.scale(120, 0), null, results);
        api.stopBleDeviceDiscovery(null);
    }

    @Test
    public void aDurationStopsTheScanByItself() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        // A 3000 ms duration makes ScanReceiver post its stop task 3000 ms after the start
        // broadcast.
        api.getConfig().setDuration(3000);
        api.setBleDeviceDiscoveryListener(listener);
        api.startBleDeviceDiscovery(new TestSupport.Results());
        // At 2000 ms the stop has not fired yet; 1000 ms more reaches the 3000 ms mark, the stop
        // runs, and onStopScan is logged.
        TestSupport.idleFor(2000);
        assertEquals("[onStartScan]", recorder.lines.toString());
        TestSupport.idleFor(1000);
        assertEquals("[onStartScan, onStopScan]", recorder.lines.toString());
    }

    @Test
    public void startRefusesInItsOrder() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        TestSupport.Results results = new TestSupport.Results();
        // A fresh api is refused with ERROR_NOT_INIT_SDK before any listener is checked.
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.next());

        api = TestSupport.behindCheck();
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(), results.next());

        api.setBleDeviceDiscoveryListener(listener);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        api.startBleDeviceDiscovery(results);
        // Once a listener is set, a disabled adapter is the next refusal, ahead of the location
        // permission check.
        assertEquals(CheckStatus.ERROR_BLUETOOTH_CLOSED.getCode(), results.next());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        api.startBleDeviceDiscovery(results);
        // With Bluetooth on and fine location denied the start is refused, but
        // setNotCheckGPS(true) lets the same state start with OK, so that flag skips the
        // permission check.
        assertEquals(CheckStatus.ERROR_LOCATION_PERMISSION.getCode(), results.next());

        api.getConfig().setNotCheckGPS(true);
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.OK.getCode(), results.next());

        // Dropping the listener stops the scan, and a later start has no receiver.
        api.setBleDeviceDiscoveryListener(null);
        // The log is read only after TestSupport.idle, since onStopScan is expected to arrive
        // after the listener is dropped rather than during the call.
        TestSupport.idle();
        assertEquals("[onStartScan, onStopScan]", recorder.lines.toString());
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_MISS_DISCOVERY_LISTENER.getCode(), results.next());
    }

    @Test
    public void buildsDevicesFromTheAppsOwnScan() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        TestSupport.Results results = new TestSupport.Results();

        // A type-120 advertisement builds a broadcast device; the raw weight argument 6050 reads
        // back as 60.5, and a last argument of 1 reads back as steady.
        QNBleBroadcastDevice broadcast = api.buildBroadcastDevice(remote(MAC), -50, advertisement("B", 120, 1, 0, 3, 6050, 1), results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        assertEquals(60.5, broadcast.getWeight(), 1e-9);
        assertTrue(broadcast.isSteady());

        // For type 123 the kitchen builder reads 12345 back as 1234.5, a tenth rather than a
        // hundredth, and a last argument of 0 as not steady.
        QNBleKitchenDevice kitchen = api.buildKitchenDevice(remote(MAC), -50, advertisement("K", 123, 1, 0, 0, 12345, 0), results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        assertEquals(1234.5, kitchen.getWeight(), 1e-9);
        assertFalse(kitchen.isSteady());

        // Each builder checks the device type: the kitchen builder refuses a type-120
        // advertisement with ERROR_DEVICE_TYPE, and a name-only record gives
        // ERROR_ILLEGAL_ARGUMENT; both return null.
        assertNull(api.buildKitchenDevice(remote(MAC), -50, advertisement("B", 120, 1, 0, 3, 6050, 1), results));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.next());
        assertNull(api.buildBroadcastDevice(remote(MAC), -50, new byte[]{2, 0x09, 'x'}, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.next());

        // buildDevice takes the type from the advertisement, here 100, and refuses a name-only
        // record in the same way.
        assertEquals(100, api.buildDevice(remote(MAC), -50, advertisement("P", 100, 1, 0, 3), results).getDeviceType());
        assertNull(api.buildDevice(remote(MAC), -50, new byte[]{2, 0x09, 'x'}, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.next());

        // buildFlutterDevice needs only a mac and a model id, with no scan data at all.
        QNBleDevice flutter = api.buildFlutterDevice(MAC, "002A");
        assertEquals(MAC + "002A", flutter.getMac() + flutter.getModeId());
    }
}

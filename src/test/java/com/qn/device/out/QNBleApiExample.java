/*
 * Walks one session end to end as a printed demonstration rather than a check. initSdk is refused,
 * the initialised flag is then set by hand, and a printing Recorder acts as the app's listeners
 * while TestSupport plays the scale's advertisements and broadcasts. The discovered device and the
 * final measurement are read back from the Recorder's kept arguments.
 */
package com.qn.device.out;

import android.bluetooth.BluetoothProfile;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

/**
 * Plays an app, and the scale as the host's part, under Robolectric. Run it with
 * mvn -B test -Dtest=QNBleApiExample
 */
@RunWith(RobolectricTestRunner.class)
public class QNBleApiExample {
    @Test
    public void run() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        TestSupport.Results results = new TestSupport.Results();
        QNResultCallback print = (code, msg) -> System.out.println("result " + code + " " + msg);

        // The app's config file: without the maker's key the licence check refuses it.
        File file = new File(TestSupport.app().getFilesDir(), "example.qn");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("a config file that the maker did not encrypt");
        }
        // Plain text does not decrypt, so this prints the ERROR_INIT_FILE code that InitSdkTest
        // expects for such a file.
        api.initSdk("example-app", file.getAbsolutePath(), results);
        System.out.println("initSdk refused: " + results.next());
        // What follows runs behind the check, as if it had passed.
        QNBleApi.sdkInitialized = true;

        TestSupport.Recorder app = new TestSupport.Recorder();
        app.print = true;
        api.setDataListener(app.as(QNScaleDataListener.class));
        api.setBleConnectionChangeListener(app.as(QNBleConnectionChangeListener.class));
        api.setBleDeviceDiscoveryListener(app.as(QNBleDeviceDiscoveryListener.class));
        api.startBleDeviceDiscovery(print);

        // The scale and a lamp advertise.
        TestSupport.appear(TestSupport.advertisement("QN-Scale", 100, 0x0102, 0, 5));
        // This record has a name and no manufacturer data. Recorder.args keeps only the latest
        // arguments per method, so the device read below is the scale only if this record is not
        // reported as a device.
        TestSupport.appear(new byte[]{5, 9, 'L', 'a', 'm', 'p'});
        // The first argument of the last onDeviceDiscover call is the device handed to the app.
        QNBleDevice device = (QNBleDevice) app.args.get("onDeviceDiscover")[0];
        System.out.println("discovered " + device.getName() + " " + device.getMac() + " model " + device.getModeId());
        api.stopBleDeviceDiscovery(print);

        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        QNUser user = api.buildUser("user-1", 170, "male", birthday.getTime(), print);
        api.connectDevice(device, user, print);

        // The scale connects and measures.
        TestSupport.sendFromScale("com.qingniu.ble.BROADCAST_CONNECTION_STATE", "extra_connection_state", BluetoothProfile.STATE_CONNECTED);
        TestSupport.sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "extra_weight", 71.8);
        TestSupport.sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA", "extra_weight", 72.25,
                "extra_resistance_50", 500, "extra_resistance_500", 450, "extra_heart_rate", 70);
        // The measurement is the second argument of the last onGetScaleData call.
        QNScaleData data = (QNScaleData) app.args.get("onGetScaleData")[1];
        System.out.println("measurement " + api.convertWeightWithTargetUnit(data.getWeight(), QNBleApi.UNIT_KG) + ", BMI " + data.getBmi());

        api.disconnectDevice(device, results);
        // Moves the main looper's clock on by 200 ms so that delayed posts run; Results.next alone
        // only runs what is already due.
        TestSupport.idleFor(200);
        System.out.println("disconnect " + (results.next() == CheckStatus.OK.getCode() ? "OK" : "failed"));
    }
}

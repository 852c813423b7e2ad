/*
 * Checks how QNBleApi reports the phone's Bluetooth state, both to the state listener and through
 * getCurSystemBleState. It also checks that setNotificationInfo logs its refusal before the SDK is
 * initialised.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateLogTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();

    @Test
    public void tellsThePhonesBluetoothState() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        // Clearing the listener with null is accepted before the recorder is set.
        api.setBleStateListener(null);
        api.setBleStateListener(recorder.as(QNBleStateListener.class));
        for (int state : new int[]{BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON}) {
            TestSupport.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            TestSupport.idle();
        }
        // The last broadcast was STATE_TURNING_ON, yet PoweredOn is read here, so
        // getCurSystemBleState asks the adapter rather than replaying the last broadcast.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());

        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.BLUETOOTH);
        // Permission outranks power: with the adapter off and BLUETOOTH denied, the answer is
        // Unauthiorized.
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
        api.setBleStateListener(recorder.as(QNBleStateListener.class));
        shadowOf(TestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Missing BLE support outranks the denied permission.
        assertEquals(QNBLEState.Unsupported.ordinal(), api.getCurSystemBleState());
        api.setBleStateListener(recorder.as(QNBleStateListener.class));
        assertEquals("[onBleSystemState PoweredOn, onBleSystemState PoweredOff, onBleSystemState Unknown, "
                + "onBleSystemState Unauthiorized, onBleSystemState Unsupported]", recorder.lines.toString());
    }

    @Test
    public void handsOnTheLogAndTakesNotificationInfo() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        api.setLogListener(recorder.as(QNLogListener.class));
        TestSupport.Results results = new TestSupport.Results();
        // Clearing the flag after behindCheck makes the next call take the not-initialised path.
        QNBleApi.sdkInitialized = false;
        api.setNotificationInfo("title", "text", results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.next());
        assertTrue(recorder.lines.get(0).contains("setNotificationInfo"));

        QNBleApi.sdkInitialized = true;
        api.setNotificationInfo("title", "text", results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        // The successful call adds no log line, so the only line the listener got is the one from
        // the refusal.
        assertEquals(1, recorder.lines.size());
    }
}

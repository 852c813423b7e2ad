package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.kitnew.ble.utils.EncryptUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.util.SdkState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Shared set-up of the tests: a phone with BLE on, fresh singletons, the scale's broadcasts. */
class TestSupport {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /** Records each result code. */
    static class Results implements QNResultCallback {
        final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

        @Override
        public void onResult(int code, String msg) {
            codes.add(code);
        }

        /** The next result; the main looper runs meanwhile, for results that a task posts there. */
        int next() throws InterruptedException {
            Integer code = null;
            for (int i = 0; code == null && i < 1000; i++) {
                idle();
                code = codes.poll(10, TimeUnit.MILLISECONDS);
            }
            idle();
            assertNotNull("no result", code);
            return code;
        }
    }

    /** Records each connection and data callback as a line. */
    static class Recorder implements QNScaleDataListener, QNBleConnectionChangeListener {
        final List<String> lines = new ArrayList<>();
        QNScaleData data;
        List<QNScaleStoreData> stored;
        QNUser registered;

        @Override
        public void onGetUnsteadyWeight(QNBleDevice device, double weight) {
            lines.add("weight " + weight);
        }

        @Override
        public void onGetScaleData(QNBleDevice device, QNScaleData data) {
            this.data = data;
            lines.add("data");
        }

        @Override
        public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> stored) {
            this.stored = stored;
            lines.add("stored");
        }

        @Override
        public void onGetElectric(QNBleDevice device, int electric) {
            lines.add("battery " + electric);
        }

        @Override
        public void onScaleStateChange(QNBleDevice device, int status) {
            lines.add("state " + status);
        }

        @Override
        public void onRegisterUserComplete(QNBleDevice device, QNUser user) {
            registered = user;
            lines.add("registered");
        }

        @Override
        public void onDeleteUserComplete(QNBleDevice device, boolean success) {
            lines.add("delete " + success);
        }

        @Override
        public void onVisitUserComplete(QNBleDevice device, boolean success) {
            lines.add("visit " + success);
        }

        @Override
        public void onSyncUserInfoComplete(QNBleDevice device, boolean success) {
            lines.add("sync " + success);
        }

        @Override
        public void onGetBowLocation(QNBleDevice device, boolean success) {
            lines.add("bow " + success);
        }

        @Override
        public void onReadSnComplete(QNBleDevice device, String sn) {
            lines.add("sn " + sn);
        }

        @Override
        public void onConnecting(QNBleDevice device) {
            lines.add("connecting");
        }

        @Override
        public void onConnected(QNBleDevice device) {
            lines.add("connected " + device.getMac());
        }

        @Override
        public void onServiceSearchComplete(QNBleDevice device) {
            lines.add("services");
        }

        @Override
        public void onStartInteracting(QNBleDevice device) {
            lines.add("ready");
        }

        @Override
        public void onDisconnecting(QNBleDevice device) {
            lines.add("disconnecting");
        }

        @Override
        public void onDisconnected(QNBleDevice device) {
            lines.add("disconnected");
        }

        @Override
        public void onConnectError(QNBleDevice device, int code) {
            lines.add("error " + code);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new QNBleApi for this test's application, on a phone with BLE, Bluetooth on and the permissions. */
    static QNBleApi freshApi() throws Exception {
        clearStatic(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        clearStatic(Class.forName("com.qn.device.util.LocalStore"), "instance");
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        SdkState.appId = "";
        SdkState.version = 0;
        // Tasks run at once on the calling thread; their onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return QNBleApi.getInstance(app());
    }

    /**
     * initSdk, which the licence check refuses for a file that does not exist; then, behind the
     * check, the SDK is marked initialised as a passed check would leave it.
     */
    static QNBleApi behindCheck() throws Exception {
        QNBleApi api = freshApi();
        Results results = new Results();
        api.initSdk("test-app", "/no/such/file", results);
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), results.next());
        idle();
        QNBleApi.sdkInitialized = true;
        return api;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends a local broadcast for MAC, as the scale's connection service would, and delivers it. */
    static void sendFromScale(String action, Object... extras) {
        Intent intent = new Intent(action).putExtra("extra_mac", MAC);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) value);
            } else if (value instanceof Double) {
                intent.putExtra((String) extras[i], (Double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        send(intent);
    }

    static void send(Intent intent) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
        idle();
    }

    /** An advertisement of a scale of this SDK: name, then the "QN" manufacturer data. */
    static byte[] advertisement(String name, int type, int modelId, int flags, int algorithm, int... weightAndStatus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(8 + (weightAndStatus.length == 0 ? 0 : 3));
        out.write(0xFF);
        out.write(0x51);
        out.write(0x4E);
        out.write(type);
        out.write(modelId >> 8);
        out.write(modelId);
        out.write(flags);
        out.write(algorithm);
        if (weightAndStatus.length > 0) {
            out.write(weightAndStatus[0] >> 8);
            out.write(weightAndStatus[0]);
            out.write(weightAndStatus[1]);
        }
        return out.toByteArray();
    }

    /** Encrypts as the maker's tool does for the stand-in's key. */
    static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EncryptUtils.KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}

/*
 * Gives every test a fresh QNBleApi on a Robolectric phone, and plays the scale's side:
 * advertisements and local broadcasts for one fixed MAC, delivered at once by idling the main
 * looper. Results queues result codes, and Recorder answers for any listener, so tests assert on
 * what an app would be told. freshApi has to come first in a test, since it resets the statics
 * that earlier tests leave behind.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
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
import com.qn.device.listener.QNResultCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Shared set-up of the tests: a phone with BLE on, fresh singletons, the scale's broadcasts. */
class TestSupport {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /** Records each result code. */
    static class Results implements QNResultCallback {
        final ArrayDeque<Integer> codes = new ArrayDeque<>();

        @Override
        public void onResult(int code, String msg) {
            codes.add(code);
        }

        /** The next result, once the main looper has run what a task posted there. */
        int next() {
            idle();
            // poll yields null on an empty queue, and unboxing that throws NullPointerException,
            // so calling next more often than results arrived fails the test.
            return codes.poll();
        }
    }

    /**
     * Plays any listener interface: each call becomes a line of its name and its plain arguments
     * (numbers, booleans, text), and its arguments are kept by name.
     */
    static class Recorder implements InvocationHandler {
        final List<String> lines = new ArrayList<>();
        /**
         * Keeps only the latest call's arguments per method name; a later call of the same name
         * overwrites an earlier one.
         */
        final Map<String, Object[]> args = new HashMap<>();
        boolean print;

        <T> T as(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) {
            StringBuilder line = new StringBuilder(method.getName());
            for (int i = 0; arguments != null && i < arguments.length; i++) {
                Object a = arguments[i];
                if (a instanceof Number || a instanceof Boolean || a instanceof String || a instanceof Enum) {
                    line.append(' ').append(a);
                }
            }
            if (print) {
                System.out.println(line);
            }
            lines.add(line.toString());
            args.put(method.getName(), arguments);
            return null;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new QNBleApi for this test's application, on a phone with BLE, Bluetooth on and the permissions. */
    static QNBleApi freshApi() throws Exception {
        // LocalBroadcastManager's static instance holds the application it was made for and its
        // receivers. Clearing it and the api holder lets this test's registrations start from
        // nothing.
        clearStatic(Class.forName("com.qn.device.out.QNBleApi$InstanceHolder"), "instance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        QNBleApi.sdkInitialized = false;
        QNBleApi.lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
        // Tasks run at once on the calling thread; their onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every check passes from here, so a test that wants a refusal switches one of these off
        // after this call.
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
        // Unlike idle, this moves the looper's clock forward, so messages posted with a delay of
        // up to ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends a local broadcast for MAC, as the scale's connection service would, and delivers it. */
    static void sendFromScale(String action, Object... extras) {
        Intent intent = new Intent(action).putExtra("extra_mac", MAC);
        // Extras come in name and value pairs, and each value goes through the Serializable
        // overload of putExtra. Each value must therefore be Serializable, as the boxed numbers,
        // Booleans and Strings in the tests are, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
        }
        send(intent);
    }

    /** The phone's radio sees an advertisement from MAC. */
    static void appear(byte[] record) {
        send(new Intent("action_device_appear").putExtra("extra_scan_id", QNBleApi.SCAN_ID).putExtra("extra_rssi", -60)
                .putExtra("extra_device", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).putExtra("extra_scan_record", record));
    }

    static void send(Intent intent) {
        LocalBroadcastManager.getInstance(app()).sendBroadcast(intent);
        // LocalBroadcastManager queues the broadcast for the main looper, so idle is what delivers
        // it before send returns.
        idle();
    }

    /** A scale of this SDK at MAC, as discovered. */
    static QNBleDevice scale(int type, int flags) {
        return new QNBleDevice().buildFromScanData(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), -60,
                advertisement("Scale", type, 0x0102, flags, 5));
    }

    /** An advertisement of a scale of this SDK: name, then the "QN" manufacturer data. */
    static byte[] advertisement(String name, int type, int modelId, int flags, int algorithm, int... weightAndStatus) {
        // Builds two length-prefixed structures, each length counting the AD type byte and what
        // follows. The name gets nameBytes.length + 1, for example 6 for "Scale". The manufacturer
        // part gets 8 (0xFF, two marker bytes, type, model id high and low, flags, algorithm), or
        // 11 when weight and status add three bytes; weightAndStatus must then hold at least two
        // values.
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
        // write(int) keeps only the low eight bits, so 0x0102 goes out as 0x01 then 0x02, and a
        // weight of 7225 as 0x1C then 0x39.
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
        // Uses the same transformation, key bytes and Base64 as EncryptUtils.decrypt, so that
        // method gives plain back.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(EncryptUtils.KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }
}

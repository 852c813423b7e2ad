/*
 * Robolectric tests for the connection side of QNBleApi. Each test takes an api from
 * TestSupport.behindCheck, which the refusal tests show is already past the SDK-initialized check,
 * then connects a fake scale and plays the scale's broadcasts back through TestSupport to check
 * what reaches the listeners. A shared Recorder stands in for every listener: it keeps one line
 * per callback, method name plus argument, in lines, and the arguments of each call by method name
 * in args. Results collects the result codes, which the tests read with next(). Started and
 * stopped services are read from the Robolectric shadow of the application, so the service class,
 * the serialized BleScale and BleUser extras, and teardown can all be checked.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.MAC;
import static com.qn.device.out.TestSupport.scale;
import static com.qn.device.out.TestSupport.sendFromScale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.config.UnitConverter;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * One Recorder serves as every listener in a test, so recorder.lines holds connection and data
     * callbacks interleaved in the order they arrived.
     */
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private final QNScaleDataListener dataListener = recorder.as(QNScaleDataListener.class);
    private final TestSupport.Results results = new TestSupport.Results();

    /**
     * Builds a user born thirty years ago, 170 tall, with athlete type 1, clothes weight 0.5, user
     * index 2 and key 1234; the first test reads these back from the BleUser extra.
     */
    private static QNUser user(String gender, UserShape shape, UserGoal goal) {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        return new QNUser().build("u1", 170, gender, birthday.getTime(), 1, shape, goal, 0.5, 2, 1234, null);
    }

    /**
     * Shared setup for the happy path: the unit is set to LB before connecting so the test can
     * check that it reaches ScaleConfigManager, and the connect must answer OK before any
     * broadcast is sent.
     */
    private QNBleApi connected(QNBleDevice device) throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        api.getConfig().setUnit(QNBleApi.UNIT_LB);
        api.setDataListener(dataListener);
        api.setBleConnectionChangeListener(recorder.as(QNBleConnectionChangeListener.class));
        api.connectDevice(device, user("male", UserShape.SHAPE_NONE, UserGoal.GOAL_NONE), results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        return api;
    }

    /**
     * Pops the next queued service start from the shadow application, or null when none is left,
     * which buildProtocolHandlerChecksLikeConnect relies on.
     */
    private static Intent nextStartedService() {
        return shadowOf(TestSupport.app()).getNextStartedService();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void connectsReceivesMeasurementsAndDisconnects() throws Exception {
        QNBleApi api = connected(scale(100, 0));
        api.setDataListener(dataListener);
        Intent started = nextStartedService();
        BleScale scale = (BleScale) started.getSerializableExtra("extra_scale");
        // A type-100 scale with no flags is launched as category 100 with algorithm 5. Both the 0
        // from no shape and goal here and the 10 in connectRefusesInItsOrder end up as 5 for this
        // scale.
        assertEquals("100 5 " + MAC + " 0102", scale.getScaleCategory() + " " + scale.getAlgorithm() + " " + scale.getMac() + " " + scale.getModelId());
        BleUser user = (BleUser) started.getSerializableExtra("extra_user");
        // Gender male is sent as 1.
        assertEquals("170 1 1 0.5 2 1234", user.getHeight() + " " + user.getGender() + " " + user.getAthleteType() + " "
                + user.getClothesWeight() + " " + user.getUserIndex() + " " + user.getUserKey());
        assertEquals(UnitConverter.SCALE_UNIT_LB, ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());

        // These three connection broadcasts are expected to produce four lines, in this order:
        // onConnected, onScaleStateChange 2, onServiceSearchComplete and onStartInteracting.
        sendFromScale("com.qingniu.ble.BROADCAST_CONNECTION_STATE", "extra_connection_state", BluetoothProfile.STATE_CONNECTED);
        sendFromScale("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
        sendFromScale("com.qingniu.ble.DEVICE_READY");
        // A real-time weight is reported as unsteady with its value unchanged, 60.25, while the
        // real-time data broadcast becomes a full QNScaleData.
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT", "extra_weight", 60.25);
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA", "extra_weight", 72.25,
                "extra_resistance_50", 500, "extra_resistance_500", 450, "extra_heart_rate", 70);
        // Stored measurements arrive as a list of Bundles, and extra_mac is set by hand. The
        // foreign-mac broadcast below shows that the mac is what ties a broadcast to the connected
        // device.
        Bundle stored = new Bundle();
        stored.putDouble("extra_weight", 58.0);
        TestSupport.send(new Intent("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA").putExtra("extra_mac", MAC)
                .putParcelableArrayListExtra("extra_store_data", new ArrayList<>(Arrays.asList(stored))));
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA", "extra_battery", 80);
        // The connect timeout's error code 9 is passed straight to onConnectError.
        sendFromScale("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME", "extra_error_code", 9);
        // This is the same action as the earlier unsteady weight, but from another mac. The
        // expected list ends at onConnectError 9, so this broadcast must not be reported.
        TestSupport.send(new Intent("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT")
                .putExtra("extra_mac", "AA:BB:CC:DD:EE:99").putExtra("extra_weight", 1.0));

        assertEquals(Arrays.asList("onConnected", "onScaleStateChange 2", "onServiceSearchComplete", "onStartInteracting",
                "onGetUnsteadyWeight 60.25", "onGetScaleData", "onGetStoredScale", "onGetElectric 80", "onConnectError 9"),
                recorder.lines);
        QNScaleData data = (QNScaleData) recorder.args.get("onGetScaleData")[1];
        // BMI comes from the 170 height: 72.25 / (1.7 × 1.7) = 72.25 / 2.89 = 25.0. The
        // resistances and heart rate pass through unchanged on this path.
        assertEquals("72.25 25.0 500 450 70", data.getWeight() + " " + data.getBmi() + " " + data.getResistance50() + " "
                + data.getResistance500() + " " + data.getHeartRate());
        QNScaleStoreData stored0 = ((List<QNScaleStoreData>) recorder.args.get("onGetStoredScale")[1]).get(0);
        assertEquals(58.0, stored0.getWeight(), 0);
        // The stored record is bound to the connected device, so its QNBleDevice carries MAC.
        assertEquals(MAC, stored0.getBleDevice().getMac());

        // Disconnecting a mac that is not connected is refused with ERROR_ILLEGAL_ARGUMENT.
        api.disconnectDevice("AA:BB:CC:DD:EE:99", results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.next());
        // A real disconnect stops ScaleBleService first and then ScaleBroadcastService, in that
        // order.
        api.disconnectDevice(MAC, results);
        assertEquals(ScaleBleService.class.getName(), shadowOf(TestSupport.app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(ScaleBroadcastService.class.getName(), shadowOf(TestSupport.app()).getNextStoppedService().getComponent().getClassName());
        // One connected before the clean-up stays current.
        api.connectDevice(scale(100, 0), null, results);
        // After 200 ms of idle time the code list holds exactly two entries, both 0: one from the
        // disconnect by MAC and one from this connect with a null user.
        TestSupport.idleFor(200);
        assertEquals("[0, 0]", results.codes.toString());
        api.disconnectDevice(MAC, results);
        // Disconnecting again must stop at least one service, which shows that the reconnect
        // really started one.
        assertNotNull(shadowOf(TestSupport.app()).getNextStoppedService());
    }

    @Test
    public void theDeviceTypePicksTheServiceAndCategory() throws Exception {
        // Each row gives the device type, the second value passed to scale(), the service expected
        // to start, and the category expected in the BleScale extra. The second value alone can
        // change the category, as 120 becomes 121 with 0x02, and type 140 is launched as category
        // 131.
        Object[][] cases = {
                {120, 0, ScaleBroadcastService.class, 120},
                {120, 0x02, ScaleBroadcastService.class, 121},
                {124, 0x04, ScaleBroadcastService.class, 124},
                {140, 0x01, ScaleWspBleService.class, 131},
                {160, 0, HeightScaleBleService.class, 100},
                {100, 0x01, ScaleBleService.class, 130},
        };
        for (Object[] c : cases) {
            // connected() runs the whole setup again for each row.
            QNBleApi api = connected(scale((Integer) c[0], (Integer) c[1]));
            Intent started = nextStartedService();
            assertEquals(((Class<?>) c[2]).getName(), started.getComponent().getClassName());
            assertEquals(c[3], ((BleScale) started.getSerializableExtra("extra_scale")).getScaleCategory());
            // Disconnects through a QNBleDevice built by buildFlutterDevice from MAC and a model
            // id, the other disconnect form besides a plain mac.
            api.disconnectDevice(api.buildFlutterDevice(MAC, "0102"), results);
            List<String> stopped = new ArrayList<>();
            // Drains every stopped service so that the next row starts with an empty queue. Only
            // membership is checked, because a disconnect may stop more than one service, as in
            // the first test.
            for (Intent i; (i = shadowOf(TestSupport.app()).getNextStoppedService()) != null; ) {
                stopped.add(i.getComponent().getClassName());
            }
            assertTrue(stopped.contains(((Class<?>) c[2]).getName()));
        }
    }

    @Test
    public void connectRefusesInItsOrder() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        // Refusals come in a fixed order. A null device is rejected before the missing data
        // listener is noticed, and the user's gender and shape-goal pair are checked only once a
        // listener is set.
        api.connectDevice(null, null, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.next());
        api.connectDevice(scale(100, 0), null, results);
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), results.next());
        api.setDataListener(dataListener);
        // The gender "other" is refused with ERROR_USER_GENDER, while male and female are accepted
        // in the calls below.
        api.connectDevice(scale(100, 0), user("other", UserShape.SHAPE_NONE, UserGoal.GOAL_NONE), results);
        assertEquals(CheckStatus.ERROR_USER_GENDER.getCode(), results.next());
        // Slim with no goal is a pair that ShapeAlgorithmMatcher.match maps to -1, and the connect
        // refuses it with ERROR_USER_SHAPE_GOAL_TYPE.
        api.connectDevice(scale(100, 0), user("male", UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE), results);
        assertEquals(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE.getCode(), results.next());

        // A user's shape and goal pick the algorithm; 10 defers to the device's default.
        api.connectDevice(scale(100, 0), user("female", UserShape.SHAPE_SLIM, UserGoal.GOAL_GAIN_MUSCLE), results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        // Slim with gain-muscle gives algorithm 11, the value ShapeAlgorithmMatcher.match returns
        // for that pair.
        assertEquals(11, ((BleScale) nextStartedService().getSerializableExtra("extra_scale")).getAlgorithm());
        api.connectDevice(scale(100, 0), user("female", UserShape.SHAPE_NORMAL, UserGoal.GOAL_STAY_HEALTH), results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        // Normal with stay-health maps to 10, and the scale is launched with 5, the same algorithm
        // the first test sees for this scale type.
        assertEquals(5, ((BleScale) nextStartedService().getSerializableExtra("extra_scale")).getAlgorithm());

        // Clearing the static flag by hand turns both connect and disconnect into
        // ERROR_NOT_INIT_SDK.
        QNBleApi.sdkInitialized = false;
        api.connectDevice(scale(100, 0), null, results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.next());
        api.disconnectDevice(MAC, results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.next());
    }

    @Test
    public void buildProtocolHandlerChecksLikeConnect() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        QNBleProtocolDelegate delegate = new QNBleProtocolDelegate() {
        };
        QNUser user = user("male", UserShape.SHAPE_NONE, UserGoal.GOAL_NONE);
        // buildProtocolHandler refuses in the same order as connect: a null delegate gives
        // ERROR_ILLEGAL_ARGUMENT before the missing data listener does, and each refusal returns
        // null.
        assertNull(api.buildProtocolHandler(scale(100, 0), user, null, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.next());
        assertNull(api.buildProtocolHandler(scale(100, 0), user, delegate, results));
        assertEquals(CheckStatus.ERROR_MISS_DATA_LISTENER.getCode(), results.next());
        api.setDataListener(dataListener);
        // With both in place a handler comes back with OK, but no service is started, as the null
        // from nextStartedService shows.
        assertNotNull(api.buildProtocolHandler(scale(100, 0), user, delegate, results));
        assertEquals(CheckStatus.OK.getCode(), results.next());
        assertNull(nextStartedService());
    }

    @Test
    public void generateScaleDataNeedsTheHmacRecordToAgree() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        QNUser user = user("male", UserShape.SHAPE_NONE, UserGoal.GOAL_NONE);
        // measure_time in the signed record is in seconds: 1700000000000 ms / 1000 = 1700000000.
        Date time = new Date(1700000000000L);
        String hmac = TestSupport.encrypt("{\"model_id\":\"0102\",\"weight\":72.25,\"measure_time\":1700000000,"
                + "\"resistance_50\":401,\"resistance_500\":450,\"heart_rate\":70}");

        // When every argument agrees with the record, a QNScaleData comes back with BMI 72.25 /
        // 2.89 = 25.0. The resistances are not returned as given: 401 and 450 come back as 749 and
        // 152.
        QNScaleData data = api.generateScaleData(user, "0102", 72.25, 401, 450, 70, hmac, time);
        assertEquals(25.0, data.getBmi(), 0);
        assertEquals(749, data.getResistance50());
        assertEquals(152, data.getResistance500());
        assertEquals("0102", data.getBleDevice().getModeId());

        // Changing any one of the weight, the measure time by a second, the model id, the heart
        // rate or resistance_50 makes the result null. A string that is not a valid record and a
        // valid record with no fields do the same.
        assertNull(api.generateScaleData(user, "0102", 72.3, 401, 450, 70, hmac, time));
        assertNull(api.generateScaleData(user, "0102", 72.25, 401, 450, 70, hmac, new Date(1700000001000L)));
        assertNull(api.generateScaleData(user, "0103", 72.25, 401, 450, 70, hmac, time));
        assertNull(api.generateScaleData(user, "0102", 72.25, 401, 450, 71, hmac, time));
        assertNull(api.generateScaleData(user, "0102", 72.25, 402, 450, 70, hmac, time));
        assertNull(api.generateScaleData(user, "0102", 72.25, 401, 450, 70, "not-an-hmac", time));
        assertNull(api.generateScaleData(user, "0102", 72.25, 401, 450, 70, TestSupport.encrypt("{}"), time));
    }

    @Test
    public void convertsWeightsToEachUnit() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        // These strings agree with UnitFormatter's arithmetic: 60.5 × 2.2046226 ≈ 133.38 shows as
        // 133.4lb, 60.5 × 2 as 121.0斤, and for stones 1334 tenths of a pound split into 1334 / 140
        // = 9 st and 74 / 10 = 7.4 lb.
        assertEquals("60.5kg", api.convertWeightWithTargetUnit(60.5, QNBleApi.UNIT_KG));
        assertEquals("133.4lb", api.convertWeightWithTargetUnit(60.5, QNBleApi.UNIT_LB));
        assertEquals("121.0斤", api.convertWeightWithTargetUnit(60.5, QNBleApi.UNIT_JIN));
        assertEquals("9st 7.4lb", api.convertWeightWithTargetUnit(60.5, QNBleApi.UNIT_ST));
        // An unknown unit code such as 42 falls back to kilograms.
        assertEquals("60.5kg", api.convertWeightWithTargetUnit(60.5, 42));
    }
}

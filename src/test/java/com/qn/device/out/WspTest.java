/*
 * Covers the WSP and Wi-Fi paths of QNBleApi behind the licence check. It checks how
 * connectWspDevice turns a QNWspConfig into the scale and user extras of the service it starts,
 * and the order of its refusals. It also covers cloud registration of a dual-mode scale and
 * handing over Wi-Fi details once the scale is ready. Started services are read from the
 * Robolectric application in start order.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.scale;
import static com.qn.device.out.TestSupport.sendFromScale;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qingniu.cloud.CloudServer;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNScaleDataListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WspTest {
    private final TestSupport.Recorder recorder = new TestSupport.Recorder();
    private final TestSupport.Results results = new TestSupport.Results();

    /**
     * Builds the user directly, without buildUser's checks: born at the epoch, with the given
     * index and secret and no callback.
     */
    private static QNUser user(int index, int secret) {
        return new QNUser().build("u", 170, "male", new Date(0), 1, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, null);
    }

    /**
     * Gives a config that passes every check: two-decimal coordinates, users 2 and 5 to delete,
     * and Wi-Fi with an empty password, which connectWspDevice accepts.
     */
    private static QNWspConfig config(QNUser user) {
        QNWspConfig config = new QNWspConfig();
        config.setCurUser(user);
        config.setLongitude("113.93");
        config.setLatitude("-22.5");
        config.setDeleteUsers(Arrays.asList(2, 5));
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        wifi.setPwd("");
        config.setWifiConfig(wifi);
        config.setDataUrl("http://data.invalid");
        config.setOtaUrl("http://ota.invalid");
        config.setEncryption("0123456789abcdef");
        return config;
    }

    /**
     * Type 140 with flags 0x11 is what the WSP path accepts; type 100 with flags 0 is refused as
     * the wrong device type.
     */
    private void check(QNBleApi api, QNWspConfig config, CheckStatus status) {
        api.connectWspDevice(scale(140, 0x11), config, results);
        assertEquals(status.getCode(), results.next());
    }

    @Test
    public void registersAUserOnAWspScaleAndHearsItsEvents() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        api.setDataListener(recorder.as(QNScaleDataListener.class));
        QNWspConfig config = config(user(0, 1234));
        config.setRegist(true);
        check(api, config, CheckStatus.OK);

        // The service started by the accepted call carries the converted scale and user.
        Intent started = shadowOf(TestSupport.app()).getNextStartedService();
        BleScale scale = (BleScale) started.getSerializableExtra("extra_scale");
        BleUser user = (BleUser) started.getSerializableExtra("extra_user");
        assertEquals(131, scale.getScaleCategory());
        // Coordinates reach the scale multiplied by a million as text: 113.93 gives 113930000 and
        // -22.5 gives -22500000. The config keeps the text it was given.
        assertEquals("113930000", scale.getLongitude());
        assertEquals("-22500000", scale.getLatitude());
        assertEquals("113.93", config.getLongitude());
        assertEquals("home", scale.getWspWiFIInfo().getWifiName());
        assertEquals(105, user.getAlgorithm());
        // When registering, the user goes out with index -1, whatever index it was built with;
        // here that was 0.
        assertEquals(-1, user.getUserIndex());
        assertEquals(5, WspUserDeleteConfig.getInstance().getDeleteUser().get(1).getUserIndex());

        // The scale reports the registration as index 3 with key 1234, and the user passed to the
        // listener carries that index.
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA", "extra_user_index", 3, "extra_user_key", 1234);
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA", "extra_success", true);
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA", "extra_success", false);
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA", "extra_success", true);
        sendFromScale("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE", "extra_success", true);
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION", "extra_success", true);
        sendFromScale("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN", "extra_sn", "SN1");
        // One line per broadcast, in send order. onRegisterUserComplete has no plain arguments, so
        // its line holds only its name.
        assertEquals(Arrays.asList("onRegisterUserComplete", "onDeleteUserComplete true", "onDeleteUserComplete false",
                "onVisitUserComplete true", "onSyncUserInfoComplete true", "onGetBowLocation true", "onReadSnComplete SN1"), recorder.lines);
        assertEquals(3, ((QNUser) recorder.args.get("onRegisterUserComplete")[1]).getIndex());
    }

    @Test
    public void connectWspDeviceRefusesInItsOrder() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        check(api, null, CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        api.connectWspDevice(scale(100, 0), config(user(1, 1)), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.next());
        QNWspConfig config = config(user(1, 1));
        // Asking to change and to register at once is a bad argument.
        config.setChange(true);
        config.setRegist(true);
        check(api, config, CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        // An otherwise valid config is refused until a data listener is set.
        check(api, config(user(1, 1)), CheckStatus.ERROR_MISS_DATA_LISTENER);

        api.setDataListener(recorder.as(QNScaleDataListener.class));
        check(api, config(new QNUser()), CheckStatus.ERROR_USER_GENDER);
        config = config(user(1, 1));
        // Seven decimals in the latitude are refused, while the two-decimal values of config pass.
        config.setLatitude("22.1234567");
        check(api, config, CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        // Registering needs a nonzero secret.
        config = config(user(1, 0));
        config.setRegist(true);
        check(api, config, CheckStatus.ERROR_WSP_USER_SECRET);
        // Index 9 is refused, while index 1 passes.
        check(api, config(user(9, 1)), CheckStatus.ERROR_WSP_USER_INDEX);
        config = config(user(1, 1));
        config.getWifiConfig().setSsid("");
        check(api, config, CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());

        // Without a user only the Wi-Fi is set up, with a placeholder user.
        check(api, config(null), CheckStatus.OK);
        assertEquals(-1, ((BleUser) shadowOf(TestSupport.app()).getNextStartedService().getSerializableExtra("extra_user")).getUserKey());
    }

    @Test
    public void registersADualModeScaleWithTheCloud() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        // Only type 100 with bit 0x01 in its flags is taken as dual-mode; the WSP scale and a type
        // 100 without the bit are both the wrong type.
        api.registerWiFiBleDevice(scale(140, 0x01), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.next());
        api.registerWiFiBleDevice(scale(100, 0), results);
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.next());

        api.registerWiFiBleDevice(scale(100, 0x01), results);
        // Without the qn.server.url property the call fails with ERROR_REGISTER_DEVICE, and the
        // next call, with the property set, still reaches the server.
        assertEquals(CheckStatus.ERROR_REGISTER_DEVICE.getCode(), results.next());
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = CloudServer.start(0);
        System.setProperty("qn.server.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            api.registerWiFiBleDevice(scale(100, 0x01), results);
            assertEquals(CheckStatus.OK.getCode(), results.next());
        } finally {
            // This runs in finally, so later tests see no server even when the assertion fails.
            System.clearProperty("qn.server.url");
            server.stop(0);
        }
        // Registered once, the mac is answered without the server.
        api.registerWiFiBleDevice(scale(100, 0x01), results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
    }

    @Test
    public void connectDeviceSetWiFiHandsTheNetworkOnceTheScaleIsReady() throws Exception {
        QNBleApi api = TestSupport.behindCheck();
        api.setDataListener(recorder.as(QNScaleDataListener.class));
        api.setBleConnectionChangeListener(recorder.as(QNBleConnectionChangeListener.class));
        QNWiFiConfig wifi = new QNWiFiConfig();
        wifi.setSsid("home");
        // An ssid whose password was never set is refused as bad Wi-Fi parameters.
        api.connectDeviceSetWiFi(scale(100, 0x01), null, wifi, results);
        assertEquals(CheckStatus.ERROR_WIFI_PARAMS.getCode(), results.next());
        wifi.setPwd("secret");
        api.connectDeviceSetWiFi(scale(100, 0x01), null, wifi, results);
        assertEquals(CheckStatus.OK.getCode(), results.next());
        // Drops the connect service start, so the next one read is the Wi-Fi hand-over.
        shadowOf(TestSupport.app()).getNextStartedService();

        sendFromScale("com.qingniu.ble.DEVICE_READY");
        // A second ready event starts no second Wi-Fi service, as the null check below shows.
        sendFromScale("com.qingniu.ble.DEVICE_READY");
        Intent setWiFi = shadowOf(TestSupport.app()).getNextStartedService();
        assertEquals("home", setWiFi.getStringExtra("extra_ssid"));
        assertEquals("secret", setWiFi.getStringExtra("extra_pwd"));
        assertNull(shadowOf(TestSupport.app()).getNextStartedService());
        assertTrue(recorder.lines.contains("onStartInteracting"));
    }
}

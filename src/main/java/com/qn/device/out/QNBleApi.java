/*
 * Serves as the single process-wide entry point of a Bluetooth scale SDK. initSdk decrypts and
 * decodes a configuration file, checks its app id and package list against the running app, and
 * only then sets sdkInitialized, which scanning, connecting, disconnecting and the builders
 * require. Connecting records currentDevice and currentUser, hands them to receivers registered
 * with LocalBroadcastManager, and starts one of several scale services chosen by device type;
 * results reach the app's listeners through those receivers. Most public methods report through a
 * QNResultCallback and store the outcome in the static lastStatus. Call order: getInstance,
 * initSdk, then setDataListener and setBleDeviceDiscoveryListener, then scan and connect.
 */
package com.qn.device.out;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.kitnew.ble.utils.EncryptUtils;
import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogListener;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qn.device.model.ParsedFileData;
import com.qn.device.config.ConfigManager;
import com.qn.device.config.UnitConverter;
import com.qn.device.receiver.BluetoothStateReceiver;
import com.qn.device.receiver.ConnectionReceiver;
import com.qn.device.receiver.ScanReceiver;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.util.AsyncTaskBase;
import com.qn.device.util.BirthdayUtils;
import com.qn.device.util.CoordinateCodec;
import com.qn.device.util.DataDecoder;
import com.qn.device.util.DataFileUtils;
import com.qn.device.util.LocalStore;
import com.qn.device.util.RequestClient;
import com.qn.device.util.ScaleFilter;
import com.qn.device.util.SdkState;
import com.qn.device.util.ShapeAlgorithmMatcher;
import com.qn.device.util.UnitFormatter;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements QNUnit so that unit constants such as UNIT_KG can be used unqualified when the
 * connect methods fall back to a default unit.
 */
public class QNBleApi implements QNUnit {
    /**
     * Holds the time of the last successful config request, keyed by the app id; fetchDeviceConfig
     * reads it to choose between the cached file and a new request.
     */
    private LocalStore localStore;
    /**
     * Static, so every caller shares it. verifyAppId clears it and verifyPackageName sets it back
     * to true only when lastStatus is OK; scanning, connecting, disconnecting and the builders
     * refuse to run while it is false.
     */
    static boolean sdkInitialized = false;
    /**
     * Filled by decodeFileData by splitting the decoded comma-separated package list. verifyAppId
     * lets any package pass when the list is empty. Entries are compared exactly and untrimmed, so
     * "a.b, c.d" yields a second entry " c.d" that keeps its leading space.
     */
    private List<String> allowedPackages = new ArrayList<>();
    /**
     * Stored by setNotificationInfo after the init check; starts as an empty string, as does
     * notifyContent.
     */
    private String notifyTitle = "";
    private String notifyContent = "";
    /**
     * Runs the delayed completion in disconnectByMac and is passed to each ScanReceiver. Posted
     * Runnables run on the thread whose Looper the handler was bound to when it was created.
     */
    private ContextHandler handler;
    /**
     * Identifier passed to BleScanService.startScan for every scan this class starts.
     */
    public static final String SCAN_ID = "qn-sdk-scan";
    private Context appContext;
    private String appId;
    /**
     * Outcome of the most recent check, static and overwritten by the checks throughout this
     * class, so it reflects only the latest operation. It reads ERROR_NOT_INIT_SDK until the first
     * verification runs.
     */
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    // 当前连接的设备
    private QNBleDevice currentDevice;
    // 当前连接的用户
    private QNUser currentUser;
    //wifi信息
    private WSPWiFIInfo wifiInfo;
    /**
     * Callback of the current initSdk call. InitSdkTask reads it before loading and clears it when
     * the task finishes; the nested checks receive the callback as a parameter instead of reading
     * this field.
     */
    private QNResultCallback initCallback;

    /**
     * Set by setBleDeviceDiscoveryListener and left unchanged by a null listener.
     * startBleDeviceDiscovery needs both this and scanReceiver, and stopBleDeviceDiscovery reports
     * onStopScan through it for the broadcast device types.
     */
    private QNBleDeviceDiscoveryListener discoveryListener;
    private ScanReceiver scanReceiver;                  // 搜索广播
    private ConnectionReceiver connectionReceiver;      // 连接广播
    private BluetoothStateReceiver stateReceiver;       // 状态广播
    private ScaleDataReceiver dataReceiver;             // 数据广播
    private ScaleEventReceiver scaleEventReceiver;      // 秤事件广播

    // 注册过的蓝牙
    private List<String> registeredMacs = new ArrayList<>();

    /**
     * Returns the same instance on every call. Only the first call's context is used, and it is
     * reduced to the application context so that the static holder keeps no activity alive.
     */
    public static QNBleApi getInstance(Context context){
        InstanceHolder.ensureInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * Runs once per process. ContextHandler uses Handler's no-argument constructor, which binds to
     * the calling thread's Looper, so the first getInstance call must come from a thread that has
     * one, such as the main thread. A fresh QNConfig is installed here, so ConfigManager holds a
     * config from the start.
     */
    private QNBleApi(Context context){
        this.appContext = context.getApplicationContext();
        this.handler = new ContextHandler(context.getApplicationContext());
        localStore = LocalStore.getInstance(context.getApplicationContext());
        ConfigManager.getInstance().setConfig(new QNConfig());
    }

    /**
     * Creates the single instance lazily on the first ensureInstance call and keeps it for the
     * life of the process. The lint suppression covers the Context that the instance holds, which
     * is the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder{
        private static QNBleApi instance;
        private static void ensureInstance(Context appContext){
            if (instance == null){
                instance = new QNBleApi(appContext);
            }
        }
    }

    /**
     * Holds the context only weakly. handleMessage takes no action for any message, even while the
     * context is alive. Runnables posted with post or postDelayed bypass handleMessage, so they
     * still run.
     */
    private static class ContextHandler extends Handler{
        private final WeakReference<Context> contextRef;
        public ContextHandler(Context context){
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg){
            Context context = contextRef.get();
            if (context == null){
                return;
            }
        }
    }

    // 注册连接广播
    private void registerConnectionReceivers(){
        // Receivers already registered, by an earlier initSdk or by setBleStateListener, stay with
        // the listeners set on them.
        if (connectionReceiver != null) {
            return;
        }
        // Listens on LocalBroadcastManager, so it sees these actions only when they are sent
        // inside this app process. connectDevice later gives it the device, and
        // setBleConnectionChangeListener gives it the listener.
        connectionReceiver = new ConnectionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
        intentFilter.addAction("com.qingniu.ble.DEVICE_READY");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(connectionReceiver, intentFilter);

        // Reached only when the connection receiver was just created. A state receiver already
        // registered through setBleStateListener is kept as it is, along with its listener.
        if (stateReceiver != null) {
            return;
        }
        // Registered on the application context rather than with LocalBroadcastManager, because
        // ACTION_STATE_CHANGED is a system broadcast that a local registration never receives.
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        appContext.registerReceiver(stateReceiver, filter);
    }

    // 注册数据广播
    private void registerDataReceivers(){
        // Called by setDataListener right after dataReceiver is created. It also subscribes to the
        // connection-state action, which the connection and scale-event receivers hear as well;
        // LocalBroadcastManager delivers each broadcast to every receiver whose filter matches.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");

        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(dataReceiver,intentFilter);
    }

    // 注册秤事件回调
    private void registerScaleReceivers(){
        // Registers scaleEventReceiver, created just before in setDataListener, for the user
        // register, delete, user-defined delete, visit, sync-complete, location and serial-number
        // actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");

        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(scaleEventReceiver,intentFilter);
    }

    /**
     * 初始化SDK
     */
    public void initSdk(@NonNull String appId, @NonNull URI uri, @NonNull QNResultCallback callback) {
        // A null callback ends the call silently: no status is set, nothing is reported and no
        // receivers are registered.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (uri == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // BLE support is checked before any file access, so on a phone without BLE no task is
        // started and the path is never read.
        if (!BleUtils.isSupportBLE(appContext)) {
            // 手机没有有蓝牙模块，或者蓝牙模块被禁用
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.error("QNBleApi-qnsdk-2.3.9", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            // File(URI) accepts only an absolute, hierarchical file-scheme URI with no authority,
            // query or fragment. Anything else throws IllegalArgumentException, which the catch
            // reports as ERROR_ILLEGAL_ARGUMENT.
            File file = new File(uri);
            // 解析文件数据
            String firstDataFilePath = file.getAbsolutePath();
            this.initCallback = callback;
            // Reading and decoding go through InitSdkTask, which reports the outcome through
            // initCallback from within loadFirstDataFile.
            new InitSdkTask(this).execute(firstDataFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "uri异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }

        // 设置连接状态广播
        registerConnectionReceivers();
    }

    /**
     * 初始化SDK
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFilePath, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Only emptiness is checked here. Whether the file exists is tested later in
        // loadFirstDataFile, which reports a missing file as ERROR_FIRST_DATA_FILE_URI.
        if (TextUtils.isEmpty(firstDataFilePath)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // 判断设备是否支持蓝牙
        if (!BleUtils.isSupportBLE(appContext)) {
            // 手机没有有蓝牙模块，或者蓝牙模块被禁用
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            // initCallback must be set before the task starts, because doInBackground skips
            // loading entirely when the field is null.
            this.initCallback = callback;
            // 解析文件数据
            new InitSdkTask(this).execute(firstDataFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "读取文件数据异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }

        // 设置连接状态广播
        registerConnectionReceivers();
    }

    /**
     * Static, and it reaches the QNBleApi only through AsyncTaskBase, which passes the instance to
     * each hook as the context parameter. onPreExecute does nothing.
     */
    private static class InitSdkTask extends AsyncTaskBase<String, Integer, Void, QNBleApi> {

        public InitSdkTask(QNBleApi ref) {
            super(ref);
        }

        @Override
        protected void onPreExecute(QNBleApi context) {

        }

        @Override
        protected Void doInBackground(QNBleApi context, String... params) {
            // Only the first parameter is read; both initSdk overloads pass exactly one path.
            String filePath = params[0];
            // With an empty path or an already cleared callback, nothing is loaded and no callback
            // fires; only a log line is written.
            if (!TextUtils.isEmpty(filePath) && context.initCallback != null) {
                // isOnline is false here, because this is the first load of the caller's file.
                // Depending on the file's check mode, decodeFileData may go on to fetch a copy
                // from the server.
                context.loadFirstDataFile(params[0], false, context.initCallback);
            } else {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + filePath);
            }
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi context, Void aVoid) {
            // Clearing the field after the run leaves no callback behind. The nested checks were
            // given the callback as a parameter, so they do not depend on this field.
            context.initCallback = null;
        }
    }

    /**
     * Shared by the first load and by the reloads in fetchDeviceConfig. The reloads pass the
     * cached file path with isOnline set to true.
     */
    private void loadFirstDataFile(@NonNull String firstDataFilePath, boolean isOnline, QNResultCallback callback) {

        if (!DataFileUtils.isFileExist(this.appContext, firstDataFilePath)) {
            QNLogUtils.error("QNBleApi-qnsdk-2.3.9", "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // 解析文件数据
        String data = DataFileUtils.readFile(this.appContext, firstDataFilePath);
        if (data != null) {
            // Newlines are removed and the ends are trimmed before decryption, so a file written
            // with line breaks decodes as one string. For example, "ab\ncd\n" becomes "abcd".
            data = data.replaceAll("\\n", "").trim();
        }
        QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "initSdk--初始化文件读取数据:" + data + "；isLocal：" + isOnline);
        if (data == null) {
            QNLogUtils.error("QNBleApi-qnsdk-2.3.9", "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // A file that holds only whitespace and newlines ends here, because it is empty after the
        // normalisation above.
        if (data.isEmpty()) {
            QNLogUtils.error("QNBleApi-qnsdk-2.3.9", "initSdk--初始化文件读取数据异常,数据为空");

            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        decodeFileData(data, isOnline, callback);
    }

    /**
     * Takes the file content itself instead of a path and does all its work on the calling thread,
     * without InitSdkTask or an online fetch. allowedPackages is not refilled here, so verifyAppId
     * uses the list from an earlier decodeFileData, or an empty one.
     */
    public void initSdk(String appId, String data, boolean isOnline, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (TextUtils.isEmpty(data)) {
            QNLogUtils.error("QNBleApi-qnsdk-2.3.9", "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            // 手机没有有蓝牙模块，或者蓝牙模块被禁用
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        this.initCallback = callback;
        // Applies the same normalisation as loadFirstDataFile, because this path does not go
        // through that method.
        data = data.replaceAll("\\n", "").trim();
        // 解密文件内容
        data = EncryptUtils.decrypt(data);
        QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "decodeFileData：" + data);
        ParsedFileData parsedFileData = DataDecoder.decode(data);
        if (parsedFileData == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "decodeFileData--解析出来的数据异常：" + data);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The app id is compared ignoring case, so "ABC" matches "abc" in the file.
        if (!this.appId.equalsIgnoreCase(parsedFileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "decodeFileData--APPID异常：" + parsedFileData.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The package list is tested as a single string with contains, so any substring match
        // passes here. For example, package "a.b" passes against "x.a.b.y". The exact per-entry
        // test is made later against allowedPackages.
        if (!TextUtils.isEmpty(parsedFileData.getPackageNames()) && !parsedFileData.getPackageNames().contains(appContext.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // The decoded data is stored before verifyPackageName runs the final check and reports it.
        SdkState.setFileData(parsedFileData);
        verifyPackageName(callback);
        // 设置连接状态广播
        registerConnectionReceivers();
    }


    /**
     * Runs for both the caller's file and the fetched copy; isOnline tells them apart and decides
     * whether a fetch may follow.
     */
    private void decodeFileData(String data, boolean isOnline, QNResultCallback callback) {
        // 解密文件内容
        data = EncryptUtils.decrypt(data);
        QNLogUtils.companyLog("QNBleApi-qnsdk-2.3.9", "decodeFileData：" + data);
        ParsedFileData parsedFileData = DataDecoder.decode(data);
        if (parsedFileData == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "decodeFileData--解析出来的数据异常：" + data);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        QNLogUtils.companyLog("QNBleApi-qnsdk-2.3.9", "decodeFileData--fileData：" + parsedFileData);
        // 解析出来配置数据和上次保存的结果
        if (isOnline && (SdkState.version > parsedFileData.getVersion() || !SdkState.appId.equals(parsedFileData.getAppId()))) {
            // For a fetched copy, a version below the stored SdkState.version, or an app id
            // different from SdkState.appId, means the copy is not applied; the current state is
            // verified again and reported. For example, with stored version 5 and fetched version
            // 4, the fetched data is ignored.
            verifyPackageName(callback);
            return;
        }
        if (!appId.equalsIgnoreCase(parsedFileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (!TextUtils.isEmpty(parsedFileData.getPackageNames()) && !parsedFileData.getPackageNames().contains(appContext.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // Accepted data is stored before allowedPackages is rebuilt and before the final check.
        SdkState.setFileData(parsedFileData);

        // true-联网检查配置文件;false-离线检查
        boolean checkOnline = parsedFileData.getCheckMode() == 0 && !isOnline;
        // Rebuilt on each accepted decode. A file without a package list leaves allowedPackages
        // empty, which lets any package pass.
        allowedPackages.clear();
        if (!TextUtils.isEmpty(parsedFileData.getPackageNames())) {
            allowedPackages.addAll(Arrays.asList(parsedFileData.getPackageNames().split(",")));
        }
        // checkOnline is true only when checkMode is 0 on the first load. A reload passes isOnline
        // as true, so a fetch never starts another fetch. In online mode the local result is
        // reported first, and the fetch may report again after reloading, so the callback can fire
        // twice for one initSdk call.
        if (checkOnline) {
            QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
            verifyPackageName(callback);
            fetchDeviceConfig(appId, callback);
        } else {
            verifyPackageName(callback);
            QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * Turns the status that verifyAppId computed into sdkInitialized and a callback, and tolerates
     * a null callback. On success it also installs a default ScanConfig before the SDK counts as
     * initialized.
     */
    private void verifyPackageName(QNResultCallback callback) {
        verifyAppId(appId);
        // 校验包名是否通过
        if (lastStatus.equals(CheckStatus.OK)) {
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkInitialized = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "包名校验成功");
        } else {
            sdkInitialized = false;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "包名校验失败：" + lastStatus.getMsg());
        }
    }

    private void fetchDeviceConfig(final String appId, final QNResultCallback callback) {
        // Reads 0 when no request has succeeded yet for this app id, so the elapsed time is far
        // above the window and the first run always makes a request.
        long lastTime = localStore.getLong(appId, 0L);
        // 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. A successful request less than that
        // long ago reuses the cached file instead of asking the server again.
        if ((System.currentTimeMillis() - lastTime) < 1000L * 60 * 30) {
            loadFirstDataFile(DataFileUtils.getLocalFilePath(this.appContext), true, callback);
        } else {
            try {

                // Called directly here. On the initSdk path this code runs inside InitSdkTask
                // through loadFirstDataFile.
                String body = RequestClient.requestConfig(appId);
                String response = EncryptUtils.decrypt(body);
                QNLogUtils.companyLog("QNBleApi-qnsdk-2.3.9", "请求结果:", response);

                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("code");
                // Server code "50000" fails the init with ERROR_INVALIDATE_APP_ID and does not
                // fall back to the cache. "20001" is thrown so that the catch falls back to the
                // cached file. Any other code is treated as success.
                if (status.equalsIgnoreCase("50000")) {
                    lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                } else if (status.equalsIgnoreCase("20001")) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "请求服务器数据时，服务器提示频繁");
                    throw new Exception("请求服务器数据时，服务器提示频繁");
                }
                // The time is stored before the write, so the 30-minute window starts even when
                // the write below fails.
                localStore.putLong(appId, System.currentTimeMillis());
                // 保存到本地
                if (!DataFileUtils.writeFile(this.appContext, body)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "写文件到本地时出错");
                    throw new Exception("写文件到本地时出错");
                }
                // The reload reads the body just written, which is still in the encrypted form
                // received; loadFirstDataFile decrypts it again.
                loadFirstDataFile(DataFileUtils.getLocalFilePath(this.appContext), true, callback);
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "请求异常" + e.getLocalizedMessage());
                // Any failure, including a JSON error or a missing code field, falls back to an
                // earlier cached copy if one exists. With no cached copy, the current state is
                // verified again and reported.
                if (DataFileUtils.hasLocalFile(this.appContext)) {
                    loadFirstDataFile(DataFileUtils.getLocalFilePath(this.appContext), true, callback);
                } else {
                    QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "在线模式，请求设备信息没有成功过；initSdk--" + e.toString());
                    verifyPackageName(callback);
                }
            }
        }
    }

    /**
     * Sets only lastStatus; sdkInitialized is cleared here and set again by verifyPackageName when
     * the status is OK. The app id must equal SdkState.appId exactly; then the app's package must
     * equal an entry of allowedPackages, unless that list is empty.
     */
    private void verifyAppId(String appId) {
        sdkInitialized = false;
        if (appId != null && appId.equals(SdkState.appId)) {
            if (allowedPackages.isEmpty()) {
                lastStatus = CheckStatus.OK;
                return;
            }
            String currentPackageName = appContext.getPackageName();
            for (String packageName : allowedPackages) {
                if (packageName.equals(currentPackageName)) {
                    lastStatus = CheckStatus.OK;
                    return;
                }
            }
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
        } else {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
        }
    }

    /**
     * 开始扫描手机周围的设备广播
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback callback) {
        // A null callback returns without any status change and without starting a scan.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Both fields come from setBleDeviceDiscoveryListener. After a null listener, scanReceiver
        // is null, so scanning is refused with ERROR_MISS_DISCOVERY_LISTENER until a listener is
        // set again.
        if (this.discoveryListener == null || this.scanReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "startBleDeviceDiscovery--但是没有设置扫描监听");
        } else {
            // checkBleEnvironment has already reported its failure status through the callback, so
            // this branch only logs.
            if (!checkBleEnvironment(callback)) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
                return;
            }
            // When notCheckGPS is set, checkBleEnvironment has skipped the location checks and the
            // flag is passed to the scan service; otherwise the default startScan overload is
            // used.
            boolean isNotCheckGPS = false;
            QNConfig qnConfig = ConfigManager.getInstance().getConfig();
            if (null != qnConfig) {
                isNotCheckGPS = qnConfig.isNotCheckGPS();
                if (qnConfig.isEnhanceBleBroadcast()) {
                    startBroadcastAdvertise(qnConfig);
                }
            }
            if (isNotCheckGPS) {

                BleScanService.startScan(this.appContext, SCAN_ID, isNotCheckGPS);
            } else {
                BleScanService.startScan(this.appContext, SCAN_ID);
            }
            QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "startBleDeviceDiscovery--开始蓝牙扫描");
            // OK means the scan was requested. Devices, scan start and stop, and scan failures
            // arrive later as broadcasts to the ScanReceiver.
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
    }

    /**
     * Below API 21 (LOLLIPOP) nothing is sent and nothing is reported. The start callbacks are
     * empty. The unit from QNConfig is converted to its broadcast form and included in the
     * advertisement.
     */
    private void startBroadcastAdvertise(QNConfig qnConfig) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).advertise(this.appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(qnConfig.getUnit()));
        }
    }

    /**
     * Mirrors startBroadcastAdvertise: on API 21 and later it stops the advertisement through
     * QNAdvertiseManager, and below that it does nothing.
     */
    private void stopBroadcastAdvertise() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {

                }

                @Override
                public void onStartFailure() {

                }
            }).stop(this.appContext);
        }
    }

    /**
     * The checks run in this order: BLE support, adapter enabled, then, unless notCheckGPS is set,
     * location permission. Each failure sets lastStatus and calls the callback before returning
     * false. Location services being off is only logged and still returns true.
     */
    private boolean checkBleEnvironment(@NonNull QNResultCallback callback) {
        if (!BleUtils.isSupportBLE(this.appContext)) {
            // 手机没有蓝牙模块
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "checkBle--不支持蓝牙BLE");
            return false;
        }
        if (!BleUtils.isEnable(this.appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "checkBle--没有开启蓝牙");
            return false;
        }
        boolean isNotCheckGPS = false;
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        if (null != qnConfig) {
            isNotCheckGPS = qnConfig.isNotCheckGPS();
        }
        if (isNotCheckGPS) {
            return true;
        }
        if (!BleUtils.hasLocationPermission(this.appContext)) {
            //定位权限被拒绝
            lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "checkBle--没有定位权限");
            return false;
        }

        if (!BleUtils.isLocationOpen(this.appContext)) {
            //没有开启位置功能，只记录日志
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "checkBle--没有开启定位功能，可能导致扫描不到设备");
        }
        return true;
    }

    /**
     * A null listener stops the current scan and unregisters the scan receiver, while
     * discoveryListener keeps its old value. A non-null listener replaces both.
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        if (listener == null) {
            if (this.scanReceiver != null) {
                this.scanReceiver.stopScan();
                try {
                    LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.scanReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.scanReceiver = null;
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }
        // The old receiver is unregistered before the new one is built, so only one ScanReceiver
        // is registered at a time. Errors from unregistering are printed and ignored.
        if (this.scanReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.scanReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.discoveryListener = listener;
        // The new ScanReceiver gets the listener, the shared handler and the app context. It is
        // registered for the device-appear, start-scan, stop-scan and scan-fail actions.
        this.scanReceiver = new ScanReceiver(listener, this.handler, this.appContext);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_device_appear");
        filter.addAction("action_start_scan");
        filter.addAction("action_stop_scan");
        filter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.scanReceiver, filter);
        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    /**
     * 停止扫描设备
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {

        // The advertisement is stopped before the device-type test, so it ends even when the
        // branch below keeps the scan receiver running.
        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        if (null != qnConfig && qnConfig.isEnhanceBleBroadcast()) {
            stopBroadcastAdvertise();
        }

        // A broadcast device (types 124, 121, 120 and 123) measures through the scan, so the scan
        // receiver is kept while it is set; any other device falls through to the normal stop.
        if (this.currentDevice != null && (this.currentDevice.getDeviceType() == 124 ||
                this.currentDevice.getDeviceType() == 121 ||
                this.currentDevice.getDeviceType() == 120 ||
                this.currentDevice.getDeviceType() == 123)) {
            // With no discovery listener, this branch returns without calling the callback.
            if (null != discoveryListener) {
                discoveryListener.onStopScan();
                lastStatus = CheckStatus.OK;
                if (callback != null) {
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                }
            }
            return;
        }

        if (this.scanReceiver != null) {
            this.scanReceiver.stopScan();
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        // A null callback is tolerated: the scan has already been stopped above, and only the
        // report is skipped.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "stopBleDeviceDiscovery--callback==null");
        } else {
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }

    }

    // 连接蓝牙设备
    public void connectDevice(@NonNull QNBleDevice device, QNUser qnUser, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice还未初始化就调用了此方法");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--" + lastStatus.getMsg());
            return;
        }
        // Only the MAC is required up front; the other device fields are read later as each step
        // needs them.
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // A missing user is replaced by a default: uid "123456789", height 170, male, a birthday
        // 30 years before today, and SHAPE_NONE with GOAL_NONE.
        if (qnUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--qnUser==null,构建默认user");
            Calendar calendar = Calendar.getInstance();// 当前日期
            calendar.add(Calendar.YEAR, -30);// 设置为30年前
            qnUser = new QNUser().build("123456789",
                    170,
                    "male",
                    calendar.getTime(),
                    0,
                    UserShape.SHAPE_NONE,
                    UserGoal.GOAL_NONE,
                    0,
                    0,
                    0, null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "构建用户:" + qnUser);
        }
        // The two receivers exist only after setDataListener has been called with a non-null
        // listener, so that call must come before connecting.
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (this.scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdk-2.3.9", "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(callback)) {
            return;
        }
        // toBleUser returns null when the gender is unusable, which is reported as
        // ERROR_USER_GENDER.
        final BleUser user = qnUser.toBleUser(qnUser);
        if (user == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // From here on, currentDevice, currentUser and the receivers point at this device, even if
        // the algorithm check below fails.
        this.currentDevice = device;
        this.currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }

        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        // 保存到配置里面

        int unit = UnitConverter.toScaleUnit(qnConfig == null ? UNIT_KG : qnConfig.getUnit());
        // The scale unit comes from QNConfig. With no config, UNIT_KG is converted.
        final BleScaleConfig config = new BleScaleConfig();
        config.setScaleUnit(unit);
        // The scale config is replaced before the algorithm check, so it changes even when that
        // check then fails.
        ScaleConfigManager.getInstance().setScaleConfig(config);

        final BleScale scale = new BleScale();
        // match returns -1 for a shape and goal pair it rejects. A result of 0 or 10 is replaced
        // by the device's default algorithm; any other value is used as it is.
        int algorithm = ShapeAlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--使用算法:" + algorithm);
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());

        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--秤类型:" + device.getDeviceType());
        // The category is chosen by device: type 120 gives 121 when the broadcast is extended and
        // 120 otherwise; other broadcast scales give 124; Wi-Fi devices give 130; the rest give
        // 100. For type 140 the value is overwritten with 131 below.
        if (device.getDeviceType() == 120) {
            if (device.isExtendedBroadcast()) {
                scale.setScaleCategory(121);
            } else {
                scale.setScaleCategory(120);
            }

        } else if (device.isOtherBroadcastScale()) {
            scale.setScaleCategory(124);
        } else if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }

        // Broadcast scales are served by ScaleBroadcastService. The advertisement starts when
        // enhanced broadcast is on, and the duration in the shared QNConfig is set to 0; that
        // object is the one ConfigManager returns, so the change remains for later calls.
        if (device.getDeviceType() == 120 || device.isOtherBroadcastScale()) {
            boolean isNotCheckGPS = false;
            if (null != qnConfig) {
                isNotCheckGPS = qnConfig.isNotCheckGPS();
                if (qnConfig.isEnhanceBleBroadcast()) {
                    startBroadcastAdvertise(qnConfig);
                }
                qnConfig.setDuration(0);
            }
            // The two branches differ only in the last argument, which carries the notCheckGPS
            // flag to the broadcast service.
            if (isNotCheckGPS) {
                ScaleBroadcastService.start(this.appContext, scale, user, true);
            } else {
                ScaleBroadcastService.start(this.appContext, scale, user, false);
            }
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--开启蓝牙广播秤连接服务");
        } else if (device.getDeviceType() == 140) {

            scale.setScaleCategory(131);
            scale.setResistanceDisrupt(true);
            user.setAlgorithm(ShapeAlgorithmMatcher.toWspAlgorithm(user.getAthleteType(), algorithm));
            user.setNeedSyncUserInfo(true);
            user.setVisitorMode(true);
            ScaleWspBleService.start(this.appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--开启wsp蓝牙体脂秤连接服务");

        } else if (device.isUnsupportedScale()) {
            try {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {

                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--乐福秤连接服务不存在");

            }
        } else if (device.getDeviceType() == 160) {
            HeightScaleBleService.start(this.appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--开启身高一体机连接服务");
        } else {
            ScaleBleService.start(this.appContext, scale, user);
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--开启蓝牙体脂秤连接服务");
        }


        // OK means the service start was requested. Connection progress arrives later through the
        // connection receiver.
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDevice--蓝牙连接服务开启成功,开始连接");
    }


    // 连接wsp设备
    public void connectWspDevice(QNBleDevice device, QNWspConfig qnWspConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--callback==null");
            return;
        }

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (qnWspConfig == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // Only type 140 is accepted. This rejection does not update lastStatus.
        if (device.getDeviceType() != 140) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        // Outside visitor mode, isChange and isRegist may not both be true. In visitor mode both
        // may be set, because the visitor branch below does not read them.
        if ((!qnWspConfig.isVisitor()) && qnWspConfig.isChange() && qnWspConfig.isRegist()) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }

        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (this.scaleEventReceiver == null) {
            QNLogUtils.error("QNBleApi-qnsdk-2.3.9", "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!checkBleEnvironment(callback)) {
            return;
        }

        BleUser bleUser;
        // This local currentUser shadows the field of the same name; the field is assigned from it
        // further down.
        QNUser currentUser = qnWspConfig.getCurUser();
        // Without a user, a placeholder is built with index -1, key -1, today's birthday, no
        // visitor mode and no sync, and it is wrapped in a QNUser through applyBleUser.
        if (null == currentUser) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            currentUser = new QNUser();
            currentUser.applyBleUser(bleUser);
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = currentUser.toBleUser(currentUser);
            if (bleUser == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--qnUser中的性别设置异常");
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        // Coordinates are encoded into locals that the scale reads below; the caller's qnWspConfig
        // stays as given. Encoding happens only when both are set. With one missing it only logs
        // and they pass through unchanged.
        String x = qnWspConfig.getLongitude();
        String y = qnWspConfig.getLatitude();
        // Only devices that report bow support read the coordinates.
        if (device.isSupportBow()) {
            if (!TextUtils.isEmpty(x) && !TextUtils.isEmpty(y)) {
                if (CoordinateCodec.isValid(x) && CoordinateCodec.isValid(y)) {
                    x = CoordinateCodec.encode(x);
                    y = CoordinateCodec.encode(y);
                } else {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            }
        }

        // The device, user and receivers are updated before the algorithm, secret, index and Wi-Fi
        // checks below, so a rejection there still leaves them pointing at this device.
        this.currentDevice = device;
        this.currentUser = currentUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(device);
        }
        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(currentUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(currentUser);
        }

        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        // 保存到配置里面

        int unit = UnitConverter.toScaleUnit(qnConfig == null ? UNIT_KG : qnConfig.getUnit());
        final BleScaleConfig config = new BleScaleConfig();
        config.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(config);

        final BleScale scale = new BleScale();
        // Follows the same rule as connectDevice: -1 is refused, and 0 or 10 becomes the device
        // default. The result is then translated for the WSP protocol using the athlete type.
        int algorithm = ShapeAlgorithmMatcher.match(currentUser.getUserShape(), currentUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        scale.setModelId(device.getModeId());

        scale.setResistanceDisrupt(true);

        // Bow support, the coordinates as encoded above, serial reading, delayed screen-off and
        // eight-electrode support are copied onto the scale for the WSP service.
        scale.setSupportBow(device.isSupportBow());
        scale.setLongitude(x);
        scale.setLatitude(y);
        scale.setReadSN(qnWspConfig.isReadSN());
        scale.setDelayScreenOff(qnWspConfig.isDelayScreenOff());
        scale.setSupportWSPEight(device.isSupportEightElectrodes());



        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--秤类型:" + device.getDeviceType());
        scale.setScaleCategory(131);
        bleUser.setAlgorithm(ShapeAlgorithmMatcher.toWspAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + bleUser.getAlgorithm());

        // The delete list is set only when it is non-empty, so an empty list leaves whatever
        // WspUserDeleteConfig held before. Each index becomes a VisitUser with only userIndex set.
        if (!qnWspConfig.getDeleteUsers().isEmpty()) {
            List<VisitUser> deleteUsers = new ArrayList<>();
            for (Integer index : qnWspConfig.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                deleteUsers.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteUsers);
        }

        // Only a user supplied by the caller is checked here; the placeholder user skips all of
        // this. Visitor mode takes precedence over registration, and registration over the
        // existing-user path.
        if (null != qnWspConfig.getCurUser()) {
            if (qnWspConfig.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (qnWspConfig.isRegist()) {
                bleUser.setUserIndex(-1);
                if (qnWspConfig.getCurUser().getSecret() < 1 || qnWspConfig.getCurUser().getSecret() > 9999) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--传入的用户secret错误：" + qnWspConfig.getCurUser().getSecret());
                    callback.onResult(CheckStatus.ERROR_WSP_USER_SECRET.getCode(), CheckStatus.ERROR_WSP_USER_SECRET.getMsg());
                    return;
                }
            } else if (!bleUser.isVisitorMode()) {
                if (qnWspConfig.getCurUser().getIndex() < 1 || qnWspConfig.getCurUser().getIndex() > 8) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice--QNWspConfig中传入的用户index错误：" + qnWspConfig.getCurUser().getIndex());
                    callback.onResult(CheckStatus.ERROR_WSP_USER_INDEX.getCode(), CheckStatus.ERROR_WSP_USER_INDEX.getMsg());
                    return;
                }
                if (qnWspConfig.isChange()) {
                    bleUser.setNeedSyncUserInfo(true);
                }
            }
        }

        // Wi-Fi setup requires a non-empty SSID, data URL and OTA URL, and an encryption key of
        // exactly 16 characters; the password is not checked. For example, a 15-character key is
        // refused with ERROR_ILLEGAL_ARGUMENT.
        if (null != qnWspConfig.getWifiConfig()) {
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-wifi 配置名称为null");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }

            if (TextUtils.isEmpty(qnWspConfig.getDataUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-dataUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-otaUrl 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getEncryption())) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-encryption 为空");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }

            if (qnWspConfig.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-encryption密钥长度错误，长度应该为16");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }

            // The settings are kept in the wifiInfo field as well as handed to the scale.
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(qnWspConfig.getEncryption());
            wifiInfo.setFotaUrl(qnWspConfig.getOtaUrl());
            wifiInfo.setServerUrl(qnWspConfig.getDataUrl());
            wifiInfo.setWifiPassword(qnWspConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(qnWspConfig.getWifiConfig().getSsid());
            // 只记录WiFi名称，不记录密码和密钥
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-设置的WiFi信息为：" + qnWspConfig.getWifiConfig().getSsid());
            scale.setWspWiFIInfo(wifiInfo);
        } else {
            // Null is set explicitly so that the scale carries no Wi-Fi settings for this
            // connection.
            scale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectWspDevice-配网信息为空");
        }

        // Starts the service with bleUser, which carries the translated WSP algorithm and the mode
        // flags set above.
        ScaleWspBleService.start(this.appContext, scale, bleUser);
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 已经连接上的话，调用此方法可以断开设备(...设备必须是当前已经连接的设备，否则回调参数错误信息)
     */
    public void disconnectDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice--设置断开的设备为Null");
            return;
        }

        // Both disconnect overloads end in disconnectByMac after their own argument checks.
        disconnectByMac(device.getMac(), callback);
    }

    private void disconnectByMac(String mac, QNResultCallback callback) {
        // When nothing is connected, the call counts as success and is reported at once instead of
        // after the delay.
        if (this.currentDevice == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // MACs are compared case-sensitively, so "AA:BB" does not match "aa:bb".
        if (!mac.equals(this.currentDevice.getMac())) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice--设置断开的设备不是当前连接的设备");
            return;
        }

        // The service to stop depends on the current device's type: 120 stops the broadcast
        // service, 140 the WSP service and 160 the height service. Any other type stops both the
        // BLE and the broadcast service, which covers the broadcast scales connected with category
        // 124.
        if (this.currentDevice.getDeviceType() == 120) {
            ScaleBroadcastService.stop(this.appContext);
        } else if (this.currentDevice.getDeviceType() == 140) {
            ScaleWspBleService.stop(this.appContext);
        } else if (this.currentDevice.getDeviceType() == 160) {
            HeightScaleBleService.stop(this.appContext);
        } else {
            ScaleBleService.stop(this.appContext);
            ScaleBroadcastService.stop(this.appContext);
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice方法调用");

        // Clearing currentDevice and reporting wait 200 ms after the stop. A device connected
        // within that window stays current.
        final QNBleDevice stopped = this.currentDevice;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentDevice == stopped) {
                    currentDevice = null;
                }
                lastStatus = CheckStatus.OK;
                // Runs on the handler's thread, the one that first called getInstance, 200 ms
                // after the stop request.
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200);
    }

    /**
     * 已经连接上的话，调用此方法可以断开设备(...设备必须是当前已经连接的设备，否则回调参数错误信息)
     *
     * @param mac mac地址
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        // An empty or null MAC is refused here, before disconnectByMac compares it with the
        // current device.
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "设置断开的设备mac为Null");
            return;
        }
        disconnectByMac(mac, callback);
    }

    /**
     * 设置连接状态改变监听
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        // A null listener is ignored; any listener set earlier stays on the receiver.
        if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleConnectionChangeListener--设置连接状态监听");
        // connectionReceiver exists only after an initSdk call has reached
        // registerConnectionReceivers. The current device is passed as well, so the receiver knows
        // it even when the listener is set after connecting.
        if (null != connectionReceiver) {
            connectionReceiver.setConnectionListener(listener);
            connectionReceiver.setDevice(this.currentDevice);
        }
    }

    /**
     * 设置手机蓝牙状态改变监听
     */
    public void setBleStateListener(final QNBleStateListener listener) {
        // Unsupported BLE and a missing BLUETOOTH permission are reported straight to the
        // listener, and the method returns without registering anything.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleStateListener--手机设备不支持蓝牙BLE");
            listener.onBleSystemState(QNBLEState.Unsupported);
            return;
        }
        if (!BleUtils.hasPermission(appContext, android.Manifest.permission.BLUETOOTH)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleStateListener--手机未打开蓝牙权限");
            listener.onBleSystemState(QNBLEState.Unauthiorized);
            return;
        }
        // A null listener unregisters the state receiver from the application context, so no state
        // changes arrive until a listener is set again.
        if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setBleStateListener--listener==null");
            if (this.stateReceiver != null) {
                appContext.unregisterReceiver(this.stateReceiver);
                this.stateReceiver = null;
            }
            return;
        }
        // A receiver dropped by a null listener, or not yet registered by initSdk, is registered
        // here.
        if (this.stateReceiver == null) {
            this.stateReceiver = new BluetoothStateReceiver();
            appContext.registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        this.stateReceiver.setStateListener(listener);
    }

    /**
     * 设置蓝牙数据监听和秤事件监听
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        // Null removes both receivers; connecting then fails with ERROR_MISS_DATA_LISTENER until a
        // listener is set again.
        if (listener == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setDataListener--listener==null");
            if (this.dataReceiver != null) {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.dataReceiver);
                this.dataReceiver = null;
            }
            if (this.scaleEventReceiver != null) {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.scaleEventReceiver);
                this.scaleEventReceiver = null;
            }
            return;
        }
        // The receivers of an earlier listener are dropped first.
        setDataListener(null);
        QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "setDataListener--设置蓝牙数据监听");
        // Both receivers start with the current device and user. connectDevice and
        // connectWspDevice update them later through setDevice and setUser.
        this.dataReceiver = new ScaleDataReceiver(this.currentDevice, this.currentUser, listener);
        registerDataReceivers();

        QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "setDataListener--设置秤事件监听");
        this.scaleEventReceiver = new ScaleEventReceiver(this.currentDevice, this.currentUser, listener);
        registerScaleReceivers();
    }

    /**
     * When no config is stored, a fresh QNConfig is returned but not saved back, so settings made
     * on it are not seen by the methods that read ConfigManager directly.
     */
    public QNConfig getConfig() {
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }

    /**
     * 转换成当前单位传入的体重
     *
     * @param weightKg   兼容KG
     */
    public String convertWeightWithTargetUnit(double weightKg, int targetUnit) {
        // targetUnit is first converted to the scale's unit code, the same mapping the connect
        // methods apply to QNConfig's unit.
        return UnitFormatter.format(weightKg, UnitConverter.toScaleUnit(targetUnit));
    }

    /**
     * Each shorter overload fills in defaults (athlete type 0, SHAPE_NONE, GOAL_NONE, clothes
     * weight 0, index 0, secret 0 and no indicate config), and all of them end in the full
     * version.
     */
    public QNUser buildUser(@NonNull String uid, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull QNResultCallback callback) {
        return buildUser(uid, height, gender, birthDay, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String uid, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(uid, height, gender, birthDay, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String uid, int height, @NonNull String gender, @NonNull Date birthDay, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(uid, height, gender, birthDay, 0, userShape, userGoal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String uid, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(uid, height, gender, birthDay, athleteType, userShape, userGoal, 0, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String uid, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(uid, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    public QNUser buildUser(@NonNull String uid, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int index, int secret, @NonNull QNResultCallback callback) {
        return buildUser(uid, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    /**
     * The checks run in this order and stop at the first failure: callback, init, shape, goal,
     * gender, uid, birthday, age, athlete type, algorithm match, then non-negative clothes weight,
     * index and secret. On success the user is returned and OK is reported without writing
     * lastStatus.
     */
    public QNUser buildUser(@NonNull String uid, int height, @NonNull String gender, @NonNull Date birthDay, int athleteType, @NonNull UserShape userShape, @NonNull UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--callback==null");
            return null;
        }
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userShape == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userGoal == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The gender must be exactly "male" or "female"; "Male" is refused with ERROR_USER_GENDER.
        if (gender != null && (gender.equals("male") || gender.equals("female"))) {
            if (uid == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--userId==null");
                lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            if (birthDay == null) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--birthDay==null");
                lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            // A birthday that BirthdayUtils turns into a negative age is refused with
            // ERROR_USER_BIRTHDAY.
            if (BirthdayUtils.getAge(birthDay) < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--设置birthDay异常;birthDay:" + BirthdayUtils.format(birthDay));
                lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            // athleteType accepts only 0 or 1; 2 is refused with ERROR_USER_ATHLETE_TYPE.
            if (athleteType != 0 && athleteType != 1) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--模式设置参数异常");
                lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            int algorithm = ShapeAlgorithmMatcher.match(userShape, userGoal);
            if (algorithm == -1) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--算法匹配失败:userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
                lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            if (clothesWeight < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--clothesWeight小于0:" + clothesWeight);
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            // Here index and secret only have to be non-negative. The ranges of 1 to 8 and 1 to
            // 9999 are enforced later by connectWspDevice.
            if (index < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--index:" + index);
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            if (secret < 0) {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--secret:" + secret);
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
            QNUser user = new QNUser().build(uid, height, gender, birthDay, athleteType, userShape, userGoal, clothesWeight, index, secret, indicateConfig);
            QNLogUtils.log("QNBleApi-qnsdk-2.3.9", "构建用户:" + user);
            callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
            return user;
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildUser--设置gender异常;gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    /**
     * Builds a device from raw advertisement bytes. On success the device is returned and the
     * callback is not called; only failures are reported.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice bluetoothDevice, int rssi, @NonNull byte[] scanData, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildDevice--callback==null");
            return null;
        }

        if (!sdkInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (bluetoothDevice == null || scanData == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        QNBleDevice device = new QNBleDevice().buildFromScanData(bluetoothDevice, rssi, scanData);
        if (device == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return device;
    }

    /**
     * Builds a device from the MAC and model id alone, with no init check and no callback.
     */
    public QNBleDevice buildFlutterDevice(String mac, String modelId) {
        return new QNBleDevice().buildWithIds(mac, modelId);
    }

    /**
     * 对于广播秤
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice bluetoothDevice, int rssi, @NonNull byte[] scanData, @NonNull QNResultCallback callback) {

        // Parses the advertisement with ScanRecord and accepts it only when ScaleBleUtils
        // recognises the scale, ScaleFilter accepts the result and the type is 120 or 121. A
        // recognised scale of another type gives ERROR_DEVICE_TYPE; anything else gives
        // ERROR_ILLEGAL_ARGUMENT.
        if (!sdkInitialized) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanData);
        ScanResult result = new ScanResult(bluetoothDevice, scanRecord, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (ScaleBleUtils.isQNScale(result) && ScaleFilter.isValidResult(result)) {
            if (scaleType == 121 || scaleType == 120) {
                QNBleBroadcastDevice device = new QNBleBroadcastDevice();
                // 根据广播内容重构设备的各种信息
                device.buildData(appContext, result);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return device;
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildBroadcastDevice--不是广播秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice bluetoothDevice, int rssi, @NonNull byte[] scanData, @NonNull QNResultCallback callback) {

        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }

        ScanRecord scanRecord = ScanRecord.parseFromBytes(scanData);
        ScanResult result = new ScanResult(bluetoothDevice, scanRecord, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(result);
        if (ScaleBleUtils.isQNScale(result) && ScaleFilter.isValidResult(result)) {
            // Uses the same parsing and filters as buildBroadcastDevice, but only type 123 is
            // accepted.
            if (scaleType == 123) {
                QNBleKitchenDevice device = new QNBleKitchenDevice();
                device.buildData(result);
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return device;
            } else {
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildKitchenDevice--不是厨房秤");
                lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return null;
            }
        } else {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    /**
     * 注册设备为双模秤
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback callback) {
        // Type 140 is refused first; after that, only type 100 with Wi-Fi support goes on to
        // registration.
        if (device.getDeviceType() == 140) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDeviceSetWiFi--设备异常，该方法不支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }

        if (device.getDeviceType() == 100 && device.isSupportWifi()) {
            // 请求后台检查是否注册，未注册则进行注册
            // 已经注册过的设备直接返回成功
            if (this.registeredMacs.size() > 0) {
                // A MAC already in registeredMacs is answered with OK and no request. Otherwise
                // the list is handed to WiFiRegisterTask together with the callback.
                if (this.registeredMacs.contains(device.getMac())) {
                    lastStatus = CheckStatus.OK;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                }
            }
            try {
                // The task receives the app id, the MAC and the model id in that order. The catch
                // covers only errors raised while starting the task.
                new WiFiRegisterTask(this, callback, this.registeredMacs).execute(this.appId, device.getMac(), device.getModeId());
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "registerWiFiBleDevice--注册请求异常：" + e.toString());
                lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "registerWiFiBleDevice--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }

    /**
     * 双模秤时设置wifi
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser user, QNWiFiConfig wifiConfig, QNResultCallback callback) {
        // Type 140 is refused. Then the device must support Wi-Fi and the password and SSID must
        // pass their own checks. The Wi-Fi config goes to the connection receiver before the
        // normal connectDevice runs with all its checks. With no connection receiver yet,
        // connectDevice still runs, without the Wi-Fi config.
        if (device.getDeviceType() == 140) {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDeviceSetWiFi--设备异常，该方法不支持wsp双模秤：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            return;
        }
        if (device.isSupportWifi()) {
            if (wifiConfig.checkPWDVail() && wifiConfig.checkSSIDVail()) {
                if (this.connectionReceiver != null) {
                    this.connectionReceiver.setWiFiConfig(wifiConfig);
                }
                connectDevice(device, user, callback);
            } else {
                callback.onResult(CheckStatus.ERROR_WIFI_PARAMS.getCode(), CheckStatus.ERROR_WIFI_PARAMS.getMsg());
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDeviceSetWiFi--参数错误：" + CheckStatus.ERROR_WIFI_PARAMS.getMsg());
            }
        } else {
            callback.onResult(CheckStatus.ERROR_DEVICE_TYPE.getCode(), CheckStatus.ERROR_DEVICE_TYPE.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "connectDeviceSetWiFi--设备异常，非双模称：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg());
        }
    }


    /**
     * 获取日志
     */
    public void setLogListener(final QNLogListener listener) {
        // Replaces the external log listener with a wrapper whose maxFileSave returns 1. A null
        // listener installs a wrapper that drops every log.
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                return 1;
            }

            @Override
            public void onExternalLog(String log) {
                if (null != listener) {
                    listener.onLog(log);
                }
            }
        });
    }

    /**
     * 生成体脂秤数据
     *
     * @param resistance50   实际传的50kHz的阻抗值
     * @param secResistance  实际传的500kHz的阻抗值
     */
    public QNScaleData generateScaleData(@NonNull QNUser quser, String modeId, double weight, int resistance50, int secResistance, int heartRate, String hmac, Date measureTime) {
        // Checks the measurement against the decrypted hmac before building any data. The JSON
        // must hold model_id, weight, measure_time, resistance_50, resistance_500 and heart_rate;
        // a missing key throws JSONException, and the method then returns null.
        QNScaleStoreData storeData = new QNScaleStoreData();
        String dataJson = EncryptUtils.decrypt(hmac);
        QNLogUtils.error("dataJson=", dataJson);
        // A null decryption result means the hmac cannot be read, and null is returned without
        // building anything.
        if (null == dataJson) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "hmac 不合法，无法进行解析");
            return null;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(dataJson);
                String model_id = jsonObject.getString("model_id");
                double hWeight = jsonObject.getDouble("weight");
                Object hMeaureTime = jsonObject.get("measure_time");
                int hResistance = jsonObject.getInt("resistance_50");
                int hSecResistance = jsonObject.getInt("resistance_500");
                int hHeartRate = jsonObject.getInt("heart_rate");

                // Exact double equality: 60.0 against 60.00001 is rejected.
                if (hWeight != weight) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                    return null;
                }
                String measureTimeStr;

                // The caller's time is written in the hmac's own form: when measure_time is a
                // string, as "yyyy-MM-dd HH:mm:ss" in the default time zone; otherwise as whole
                // seconds since the epoch. For example, 12,345,678 ms becomes "12345". Both are
                // then compared as strings, ignoring case.
                if (hMeaureTime instanceof String) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    measureTimeStr = sdf.format(measureTime);
                } else {
                    long timeS = measureTime.getTime() / 1000L;
                    measureTimeStr = String.valueOf(timeS);
                }
                if (!String.valueOf(hMeaureTime).equalsIgnoreCase(measureTimeStr)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "上传时间不一致,measureTime=" + measureTimeStr + ",hMeaureTime=" + hMeaureTime);
                    return null;
                }
                if (TextUtils.isEmpty(model_id) || !model_id.equals(modeId)) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + model_id + "modeId： " + modeId);
                    return null;
                }

                // The heart rate must match exactly; for example, 72 against 73 is refused.
                if (hHeartRate != heartRate) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                    return null;
                }

                // Both sides are ints, so a difference above 0.5 means any difference at all: 500
                // against 501 is refused.
                if (Math.abs(resistance50 - hResistance) > 0.5 || Math.abs(secResistance - hSecResistance) > 0.5) {
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hResistance);
                    QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "阻抗不一致,secResistance=" + secResistance + ",hResistance_500=" + hSecResistance);
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "generateScaleData 加密字符串解析错误:" + e.getMessage());
                return null;
            }
        }
        // The device carries only the model id; its MAC is null.
        QNBleDevice device = new QNBleDevice().buildWithIds(null, modeId);
        storeData.setUser(quser);
        storeData.setWeight(weight);
        // The stored resistances are derived from the two inputs: rom50 = 3 × secResistance − 1.5
        // × resistance50 and rom500 = 1.5 × resistance50 − secResistance, each rounded half up.
        // For example, 501 and 400 give 1200 − 751.5 = 448.5, which becomes 449, and 751.5 − 400 =
        // 351.5, which becomes 352.
        int rom50 = new BigDecimal(String.valueOf(secResistance * 3 - resistance50 * 1.5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        int rom500 = new BigDecimal(String.valueOf(resistance50 * 1.5 - secResistance)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        storeData.setResistance50(rom50);
        storeData.setResistance500(rom500);
        storeData.setHeartRate(heartRate);
        storeData.setBleDevice(device);
        return storeData.generateScaleData();
    }

    /**
     * Returns a QNBLEState ordinal rather than the enum. The adapter states STATE_TURNING_ON and
     * STATE_TURNING_OFF fall through to Unknown.
     */
    public int getCurSystemBleState() {
        if (!BleUtils.isSupportBLE(appContext)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasPermission(appContext, android.Manifest.permission.BLUETOOTH)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        // 只读取蓝牙状态，不改变蓝牙开关
        int state = BleUtils.getBluetoothAdapter(this.appContext).getState();
        if (state == BluetoothAdapter.STATE_ON) {
            return QNBLEState.PoweredOn.ordinal();
        }
        if (state == BluetoothAdapter.STATE_OFF) {
            return QNBLEState.PoweredOff.ordinal();
        }
        return QNBLEState.Unknown.ordinal();
    }

    /**
     * Prepares a scale and a user for a QNBleProtocolHandler instead of starting a service. It
     * makes the same init, device, user, listener and algorithm checks as connectDevice, but skips
     * the BLE environment check, leaves the connection receiver untouched, and sets the category
     * only to 130 or 100.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser qnUser, QNBleProtocolDelegate protocolDelegate, @NonNull QNResultCallback callback) {
        QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler---------------");


        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (qnUser == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (protocolDelegate == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }


        if (dataReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (this.scaleEventReceiver == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        final BleUser user = qnUser.toBleUser(qnUser);
        if (user == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // As in connectDevice, the current device and user are replaced before the algorithm
        // check, so a failed match still leaves them set.
        this.currentDevice = device;
        this.currentUser = qnUser;

        if (dataReceiver != null) {
            dataReceiver.setDevice(device);
            dataReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(device);
            scaleEventReceiver.setUser(qnUser);
        }

        QNConfig qnConfig = ConfigManager.getInstance().getConfig();
        // 保存到配置里面

        int unit = UnitConverter.toScaleUnit(qnConfig == null ? UNIT_KG : qnConfig.getUnit());
        final BleScaleConfig config = new BleScaleConfig();
        config.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(config);

        final BleScale scale = new BleScale();
        int algorithm = ShapeAlgorithmMatcher.match(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = device.getDefaultAlgorithm();
        }
        scale.setAlgorithm(algorithm);
        scale.setMac(device.getMac());
        if (device.isSupportWifi()) {
            scale.setScaleCategory(130);
        } else {
            scale.setScaleCategory(100);
        }
        scale.setModelId(device.getModeId());

        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());

        return new QNBleProtocolHandler(scale, user, device, protocolDelegate, this.appContext);
    }

    // 设置通知title/内容
    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setNotificationInfo--callback==null");
            return;
        }
        if (!sdkInitialized) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite("QNBleApi-qnsdk-2.3.9", "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }
        // The title and content are stored only after the init check passes; they are not checked
        // for null.
        notifyTitle = title;
        notifyContent = content;
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

}

/*
 * Drives both initSdk overloads through one refusal after another, pinning the status each bad
 * input gets and so the order of the checks. Each refusal is read through Results.next and
 * followed by a check that QNBleApi.sdkInitialized stayed false.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.qn.device.constant.CheckStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;

/** The licence check refuses; no file that it accepts is made here. */
@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {
    private final TestSupport.Results results = new TestSupport.Results();

    private static String file(String body) throws IOException {
        File file = File.createTempFile("config", ".qn");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(body);
        }
        return file.getAbsolutePath();
    }

    /**
     * Idles the main looper first, so a result that an async task posted there is the one
     * compared.
     */
    private void expect(CheckStatus status) {
        assertEquals(status.getCode(), results.next());
        assertFalse(QNBleApi.sdkInitialized);
    }

    @Test
    public void theFileOverloadsRefuseInTheirOrder() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        // A null appId is reported even though the path does not exist either, so the appId is
        // checked first.
        api.initSdk(null, "/no/such/file", results);
        expect(CheckStatus.ERROR_INVALIDATE_APP_ID);
        api.initSdk("app", "", results);
        expect(CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        // Null and http URIs count as bad arguments, while a file URI that points nowhere reaches
        // the file check instead.
        api.initSdk("app", (URI) null, results);
        expect(CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        api.initSdk("app", URI.create("http://example.invalid/config.qn"), results);
        expect(CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        api.initSdk("app", new File("/no/such/file").toURI(), results);
        expect(CheckStatus.ERROR_FIRST_DATA_FILE_URI);
        // A file of blank lines alone is refused like a missing one, while text that does not
        // decrypt gets ERROR_INIT_FILE.
        api.initSdk("app", file("\n \n"), results);
        expect(CheckStatus.ERROR_FIRST_DATA_FILE_URI);
        api.initSdk("app", file("plain text"), results);
        expect(CheckStatus.ERROR_INIT_FILE);
        // The trailing newline is tolerated: decryption succeeds and it is the appId check that
        // refuses.
        api.initSdk("app", file(TestSupport.encrypt("{\"appId\":\"other\",\"checkMode\":1}") + "\n"), results);
        expect(CheckStatus.ERROR_INVALIDATE_APP_ID);
        api.initSdk("app", file(TestSupport.encrypt("{\"appId\":\"app\",\"packageNames\":\"com.other.one,com.other.two\",\"checkMode\":1}")), results);
        expect(CheckStatus.ERROR_PACKAGE_NAME);

        // The same missing path now gets the Bluetooth refusal, so BLE support is checked before
        // the file.
        shadowOf(TestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.initSdk("app", "/no/such/file", results);
        expect(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED);
    }

    @Test
    public void theContentsOverloadRefusesInItsOrder() throws Exception {
        QNBleApi api = TestSupport.freshApi();
        api.initSdk(null, "x", false, results);
        expect(CheckStatus.ERROR_INVALIDATE_APP_ID);
        api.initSdk("app", "", false, results);
        expect(CheckStatus.ERROR_ILLEGAL_ARGUMENT);
        api.initSdk("app", "garbage", false, results);
        expect(CheckStatus.ERROR_INIT_FILE);
        api.initSdk("app", TestSupport.encrypt("{\"appId\":\"other\"}"), false, results);
        expect(CheckStatus.ERROR_INVALIDATE_APP_ID);
        // The appId differs from "app" only in case, yet it is the package check that refuses.
        api.initSdk("app", TestSupport.encrypt("{\"appId\":\"APP\",\"packageNames\":\"com.other.one\"}"), false, results);
        expect(CheckStatus.ERROR_PACKAGE_NAME);
    }
}

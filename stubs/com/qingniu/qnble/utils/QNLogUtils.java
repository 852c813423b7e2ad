// Stand-in for the maker's Bluetooth library: its logger, writing to android.util.Log.
package com.qingniu.qnble.utils;

import android.util.Log;

public class QNLogUtils {
    private static final String TAG = "QNLog";

    public static void log(String... parts) {
        Log.d(TAG, join(parts));
    }

    public static void companyLog(String... parts) {
        Log.d(TAG, join(parts));
    }

    public static void error(String... parts) {
        String line = join(parts);
        Log.e(TAG, line);
        toExternal(line);
    }

    public static void logAndWrite(String... parts) {
        String line = join(parts);
        Log.d(TAG, line);
        toExternal(line);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    private static void toExternal(String line) {
        QNExternalLogListener listener = QNExternalLogManager.getInstance().getQnExternalLogListener();
        if (listener != null) {
            listener.onExternalLog(line);
        }
    }
}

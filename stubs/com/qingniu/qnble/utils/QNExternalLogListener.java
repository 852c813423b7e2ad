// Stand-in for the maker's Bluetooth library: the listener that receives its log lines.
package com.qingniu.qnble.utils;

public interface QNExternalLogListener {
    int maxFileSave();

    void onExternalLog(String log);
}

// Stand-in for the maker's Bluetooth library: scan settings (the stand-in has none).
package com.qingniu.qnble.scanner;

public class ScanConfig {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}

// Stand-in for the maker's Bluetooth library: the unit code a broadcast scale understands.
package com.qingniu.scale.decoder.utils;

public class UnitTransform {
    public static int bleToBroadcast(int unit) {
        // kg 0, lb 1, jin 2, st 3 keep their value; anything else is kg.
        return unit >= 0 && unit <= 3 ? unit : 0;
    }
}

// Stand-in for the maker's Bluetooth library: a user slot of a Wi-Fi scale, by index.
package com.qingniu.scale.wsp.model.send;

import java.io.Serializable;

public class VisitUser implements Serializable {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}

/*
 * Plain bean with one int, the remaining photo capacity the receiver reports; a default instance
 * reads zero until set.
 */
package com.renvivex.easiair.protocol.image;

import com.renvivex.easiair.protocol.Message;

/**
 * How many photos the receiver still takes (14/101).
 */
public class MultiImageSupportCount extends Message {

    private int supportCount;

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }
}

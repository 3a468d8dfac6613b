package com.renvivex.easiair.protocol.image;

import com.renvivex.easiair.protocol.BaseResponse;

/**
 * The receiver's answer to a multi-photo upload (14/102); supportCount with -101.
 */
public class MultiImageResponse extends BaseResponse {

    private int supportCount;

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }
}

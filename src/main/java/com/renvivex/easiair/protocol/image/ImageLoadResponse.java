package com.renvivex.easiair.protocol.image;

import com.renvivex.easiair.protocol.BaseResponse;

/**
 * The receiver fetched the photo imageId, or failed to (9/103).
 */
public class ImageLoadResponse extends BaseResponse {

    private String imageId;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }
}

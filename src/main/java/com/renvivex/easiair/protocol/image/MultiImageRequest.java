/*
 * Pairs a declared count with an array of per-photo requests, each entry reusing
 * ImageShowRequest's port, path and checksum fields.
 */
package com.renvivex.easiair.protocol.image;

import com.renvivex.easiair.protocol.Message;

/**
 * Starts an upload of several photos (14/2).
 */
public class MultiImageRequest extends Message {

    private int pictureCount;
    private ImageShowRequest[] pictures;

    /**
     * Nothing ties pictureCount to pictures.length here, so a sender must set both.
     */
    public void setPictureCount(int pictureCount) {
        this.pictureCount = pictureCount;
    }

    public ImageShowRequest[] getPictures() {
        return pictures;
    }

    public void setPictures(ImageShowRequest[] pictures) {
        this.pictures = pictures;
    }
}

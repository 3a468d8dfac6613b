/*
 * Carries one zoom step of a shown photo. imageId names the photo, the two centre coordinates say
 * where the zoom is anchored, and scale says how far it goes. The same class serves both senders,
 * so each side reads and writes the same four fields.
 */
package com.renvivex.easiair.protocol.image;

import com.renvivex.easiair.protocol.Message;

/**
 * Zoom of the shown photo, sent by the phone (9/4) or by the receiver (9/104).
 */
public class ImageScaleBase extends Message {

    private String imageId;
    private double centerX;
    private double centerY;
    private double scale;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
}

package com.renvivex.easiair.protocol.image;

import com.renvivex.easiair.protocol.Message;

/**
 * Asks the receiver to show a photo served by the phone (9/1); also an entry of a
 * MultiImageRequest.
 */
public class ImageShowRequest extends Message {

    private int port;
    private String uri;
    private int animation;
    private double maxZoomIn;
    private String md5;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    public void setMaxZoomIn(double maxZoomIn) {
        this.maxZoomIn = maxZoomIn;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}

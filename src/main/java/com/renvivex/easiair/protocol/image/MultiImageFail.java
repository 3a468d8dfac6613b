package com.renvivex.easiair.protocol.image;

/**
 * A photo of a multi-photo upload that the receiver could not fetch.
 */
public class MultiImageFail {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}

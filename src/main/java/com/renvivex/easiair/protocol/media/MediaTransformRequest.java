/*
 * Describes one media file for the receiver to stream from the phone. The port and path locate it
 * on the phone's server, and name travels with them.
 */
package com.renvivex.easiair.protocol.media;

import com.renvivex.easiair.protocol.Message;

/**
 * Asks the receiver to play a file served by the phone (8/1): type 1 video, 0 audio.
 */
public class MediaTransformRequest extends Message {

    private int port;
    private String uri;
    private String name;
    /**
     * Plain int rather than an enum: 1 means video and 0 audio, and nothing here rejects other
     * values.
     */
    private int type;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

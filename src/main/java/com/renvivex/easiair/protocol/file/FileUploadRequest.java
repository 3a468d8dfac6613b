/*
 * Bundles what the receiver needs to fetch one document from the phone. The path and port point at
 * the phone's server, md5 carries a checksum string, and name travels alongside. Every field is a
 * plain value that the sender sets before the message goes out.
 */
package com.renvivex.easiair.protocol.file;

import com.renvivex.easiair.protocol.Message;

/**
 * Asks the receiver to fetch a document from the phone's HTTP server (11/1).
 */
public class FileUploadRequest extends Message {

    private String uri;
    private int port;
    private int open;
    private String md5;
    private String name;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

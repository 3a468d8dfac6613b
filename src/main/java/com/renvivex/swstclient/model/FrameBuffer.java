/*
 * Holds one frame's bytes with its length and sequence number. The backing array starts at 512 KiB
 * and only ever grows, so a reused buffer fits any frame no larger than its biggest so far.
 */
package com.renvivex.swstclient.model;

public class FrameBuffer {

    private static final int DEFAULT_CAPACITY = 512 * 1024;

    private int length;

    private int sequence;

    private byte[] data;

    public FrameBuffer() {
        this.setLength(DEFAULT_CAPACITY);
    }

    public int getLength() {
        return length;
    }

    /**
     * Shrinking leaves the array as is, so length, not data.length, tells how many bytes count.
     */
    public void setLength(int length) {
        this.length = length;
        if (data == null) {
            data = new byte[length];
        }
        if (data.length < length) {
            data = new byte[length];
        }
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public byte[] getData() {
        return data;
    }

    public void copyFrom(byte[] source) {
        // Copies length bytes from the start of source, so source must hold at least that many.
        System.arraycopy(source, 0, this.data, 0, this.length);
    }
}

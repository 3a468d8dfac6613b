/*
 * Plain bean holding the notice text as one string, set before sending or filled when the message
 * is read.
 */
package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * A text notice from the receiver (1/111).
 */
public class UndefinedMessage extends Message {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

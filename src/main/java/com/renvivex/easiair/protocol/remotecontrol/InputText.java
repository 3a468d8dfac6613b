package com.renvivex.easiair.protocol.remotecontrol;

import com.renvivex.easiair.protocol.Message;

/**
 * Text typed on the phone's keyboard (3/3).
 */
public class InputText extends Message {

    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}

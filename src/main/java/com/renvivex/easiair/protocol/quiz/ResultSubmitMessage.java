/*
 * Packs one quiz answer as four plain fields: two strings, id and answer, and two ints, mode and
 * index.
 */
package com.renvivex.easiair.protocol.quiz;

import com.renvivex.easiair.protocol.Message;

/**
 * An answer of the phone (13/5).
 */
public class ResultSubmitMessage extends Message {

    private String id;
    private int mode;
    private int index;
    private String answer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * index and answer have setters only, so this side builds the message but does not read those
     * two back.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

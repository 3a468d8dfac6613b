/*
 * Carries one device entry as message body fields: identity, display name, type, protocol version
 * and a Function array, each with a plain getter and setter that check nothing.
 */
package com.renvivex.easiair.protocol.connect;

import com.renvivex.easiair.protocol.Message;

/**
 * A device in the moderator's list (1/112) and the phone's action on it (1/15).
 */
public class BaseGranted extends Message {

    private String identity;
    private String name;
    private int type;
    private int protoVersion;
    /**
     * The setter stores the array it is given and the getter returns that same array;
     * Message.toString prints its elements through Arrays.deepToString.
     */
    private Function[] functions;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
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

    public int getProtoVersion() {
        return protoVersion;
    }

    public void setProtoVersion(int protoVersion) {
        this.protoVersion = protoVersion;
    }

    public Function[] getFunctions() {
        return functions;
    }

    public void setFunctions(Function[] functions) {
        this.functions = functions;
    }
}

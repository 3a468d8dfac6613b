package com.renvivex.easiair.protocol;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * One command of the wire protocol. The header (type, id, version, sequence) is stamped by the
 * sender; subclasses add the body fields of their command. Serializable, because a received
 * message may be handed to an activity in an Intent.
 */
public class Message implements Serializable {

    private byte commandType;
    private byte commandId;
    private byte version;
    private int sequence;

    public Message() {
    }

    public byte getCommandType() {
        return commandType;
    }

    public void setCommandType(byte commandType) {
        this.commandType = commandType;
    }

    public byte getCommandId() {
        return commandId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * The header followed by the body fields of every subclass, e.g.
     * "WindowCount{commandType=1, commandId=106, version=10, sequence=0, numOfWindows=2}".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{commandType=").append(commandType).append(", commandId=").append(commandId)
                .append(", version=").append(version).append(", sequence=").append(sequence);
        for (Class<?> c = getClass(); c != Message.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || field.getName().startsWith("__")) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    String value = Arrays.deepToString(new Object[]{field.get(this)});
                    sb.append(", ").append(field.getName()).append('=')
                            .append(value, 1, value.length() - 1);
                } catch (IllegalAccessException e) {
                    sb.append(", ").append(field.getName()).append("=?");
                }
            }
        }
        return sb.append('}').toString();
    }
}

/*
 * Stamps a Message with command type, command id, the fixed version byte 0x0a and a sequence
 * number, then hands it to CommandClient or, in the remote variants, to DiscoveryClient. The
 * Message passed in is modified in place.
 */
package com.renvivex.swstclient.util;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.connection.DiscoveryClient;

public class MessageHelper {

    public static int sendCommand(byte commandType, byte commandId) {
        return sendCommand(commandType, commandId, new Message());
    }

    /**
     * The sequence is drawn from CommandClient's counter before sending and returned to the caller
     * afterwards.
     */
    public static int sendCommand(byte commandType, byte commandId, Message msg) {
        int sequence = CommandClient.getInstance().nextSequence();
        msg.setCommandType(commandType);
        msg.setCommandId(commandId);
        msg.setVersion((byte) 0x0a);
        msg.setSequence(sequence);
        CommandClient.getInstance().send(msg);
        return sequence;
    }

    /**
     * Sends with sequence 0 instead of drawing a number from the counter.
     */
    public static void sendNoSequence(byte commandType, byte commandId) {
        sendNoSequence(commandType, commandId, new Message());
    }

    public static void sendNoSequence(byte commandType, byte commandId, Message msg) {
        msg.setCommandType(commandType);
        msg.setCommandId(commandId);
        msg.setVersion((byte) 0x0a);
        msg.setSequence(0);
        CommandClient.getInstance().send(msg);
    }

    /**
     * Draws its sequence from CommandClient even though DiscoveryClient sends the message, so
     * local and remote commands share one counter.
     */
    public static int sendRemoteCommand(byte commandType, byte commandId, Message msg) {
        int sequence = CommandClient.getInstance().nextSequence();
        msg.setCommandType(commandType);
        msg.setCommandId(commandId);
        msg.setVersion((byte) 0x0a);
        msg.setSequence(sequence);
        DiscoveryClient.getInstance().send(msg);
        return sequence;
    }

    public static void sendRemoteNoSequence(byte commandType, byte commandId, Message msg) {
        msg.setCommandType(commandType);
        msg.setCommandId(commandId);
        msg.setVersion((byte) 0x0a);
        msg.setSequence(0);
        DiscoveryClient.getInstance().send(msg);
    }
}

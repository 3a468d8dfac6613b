/*
 * Turns outbound Message objects into bytes for a Netty pipeline. encode casts each outgoing
 * object and hands it to writeMessage, which logs it when MessageFilter allows and then appends
 * the SDK's framed bytes to the output buffer; the target set through setTarget only labels the
 * log lines.
 */
package com.renvivex.swstclient.codec;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.SWSTProtocolSdk;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.util.MessageFilter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class CommandEncoder extends MessageToByteEncoder {

    private static final String TAG = "CommandEncoder";

    private String target;

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) {
        // The cast assumes only Message objects reach this encoder; any other type throws
        // ClassCastException here.
        writeMessage(ctx, (Message) msg, out);
    }

    public void setTarget(String target) {
        this.target = target;
    }

    protected void writeMessage(ChannelHandlerContext ctx, Message message, ByteBuf out) {
        if (message == null) {
            throw new NullPointerException("package is null");
        }

        if (MessageFilter.isAllowed(message)) {
            // Allowed messages with command type 0 and id 0 are logged at verbose level, all other
            // allowed ones at debug.
            if (message.getCommandType() == 0 && message.getCommandId() == 0) {
                Logger.verbose(TAG, "send msg content to: " + target + ", " + message.toString());
            } else {
                Logger.debug(TAG, "send msg content to: " + target + ", " + message.toString());
            }
        }

        // The filter affects logging only; every non-null message is framed and written.
        byte[] bytes = SWSTProtocolSdk.frameToBuffer(message);
        out.writeBytes(bytes);
    }
}

/*
 * Splits the inbound byte stream into frames by the length-field rules passed to the constructor,
 * then converts each complete frame into protocol messages through the SDK under a fixed sender
 * id. A null result tells Netty that no whole frame is available yet.
 */
package com.renvivex.swstclient.codec;

import com.renvivex.easiair.protocol.SWSTProtocolSdk;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

public class MessageFrameDecoder extends LengthFieldBasedFrameDecoder {

    public MessageFrameDecoder(int maxFrameLength, int lengthFieldOffset,
                               int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                initialBytesToStrip);

    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        if (in == null) {
            return null;
        }

        // The parent returns null until a whole frame has arrived, leaving partial data buffered
        // for the next call.
        Object decoded = super.decode(ctx, in);
        if (decoded != null) {
            ByteBuf decodedBuf = (ByteBuf) decoded;
            int length = decodedBuf.readableBytes();
            byte[] content = new byte[length];
            decodedBuf.readBytes(content);
            // The frame buffer belongs to this method, so it is released once its bytes are
            // copied; the SDK only receives a plain array.
            decodedBuf.release();
            return SWSTProtocolSdk.bufferToFrame("android_sender_id", content);
        }
        return null;
    }
}

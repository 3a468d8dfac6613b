/*
 * Writes each outbound FrameBuffer as an int length, an int sequence and the first length bytes of
 * its data, the layout PayloadDecoder reads back. It then returns the buffer to the pool, so the
 * sender must not use it after the write.
 */
package com.renvivex.swstclient.codec;

import com.renvivex.swstclient.model.BufferPool;
import com.renvivex.swstclient.model.FrameBuffer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class PayloadEncoder extends MessageToByteEncoder {

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) {
        FrameBuffer bufferPackage = (FrameBuffer) msg;
        writePayload(ctx, bufferPackage, out);
    }

    protected void writePayload(ChannelHandlerContext ctx, FrameBuffer bufferPackage,
                                ByteBuf out)
             {
        if (null == bufferPackage) {
            throw new NullPointerException("package is null");
        }

        out.writeInt(bufferPackage.getLength());
        out.writeInt(bufferPackage.getSequence());
        out.writeBytes(bufferPackage.getData(), 0, bufferPackage.getLength());
        BufferPool.recycleBuffer(bufferPackage);
    }
}

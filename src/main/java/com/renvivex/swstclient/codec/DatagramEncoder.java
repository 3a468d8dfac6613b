/*
 * Wraps each outbound Message into a UDP DatagramPacket addressed to one fixed host and port given
 * at construction. The SDK frames the message to bytes, which are copied into a buffer from the
 * channel's allocator and added to the output list for Netty to write.
 */
package com.renvivex.swstclient.codec;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.SWSTProtocolSdk;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.net.InetSocketAddress;
import java.util.List;

public class DatagramEncoder extends MessageToMessageEncoder {

    private InetSocketAddress address;

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, List out) {
        encodeMessage(ctx, (Message) msg, out);
    }

    /**
     * InetSocketAddress resolves the host here, once, so every packet from this encoder goes to
     * the same endpoint.
     */
    public DatagramEncoder(String remoteAddress, int port) {
        address = new InetSocketAddress(remoteAddress, port);
    }

    protected void encodeMessage(ChannelHandlerContext ctx, Message message, List<Object> out) {

        if (message == null) {
            throw new NullPointerException("package is null");
        }

        byte[] content = SWSTProtocolSdk.frameToBuffer(message);
        // The buffer comes from the channel's allocator and is handed over inside the
        // DatagramPacket, so this method keeps no reference to release.
        ByteBuf buf = ctx.alloc().buffer();
        buf.writeBytes(content);
        out.add(new DatagramPacket(buf, address));
    }
}

/*
 * Encodes one pooled FrameBuffer through PayloadEncoder on an EmbeddedChannel and checks the
 * bytes: big-endian length, big-endian sequence, then only length bytes of data, after which the
 * buffer is back in BufferPool.
 */
package com.renvivex.swstclient.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.renvivex.swstclient.model.BufferPool;
import com.renvivex.swstclient.model.FrameBuffer;

import org.junit.Test;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.embedded.EmbeddedChannel;

/** The video framing the mirroring and camera streams are sent with. */
public class PayloadEncoderTest {

    @Test
    public void framesLengthSequenceAndOnlyLengthBytesThenRecyclesTheBuffer() {
        BufferPool.clear();
        FrameBuffer frame = BufferPool.obtainBuffer();
        frame.setLength(3);
        frame.setSequence(7);
        // Four bytes are copied but the length is 3, so the fourth byte (40) must not reach the
        // wire.
        frame.copyFrom(new byte[] {10, 20, 30, 40});

        EmbeddedChannel channel = new EmbeddedChannel(new PayloadEncoder());
        channel.writeOutbound(frame);
        ByteBuf out = channel.readOutbound();

        assertArrayEquals(new byte[] {0, 0, 0, 3, 0, 0, 0, 7, 10, 20, 30}, ByteBufUtil.getBytes(out));
        // After clear() the pool holds only the recycled frame, so the next obtain returns that
        // same object.
        assertSame(frame, BufferPool.obtainBuffer());
        out.release();
    }
}

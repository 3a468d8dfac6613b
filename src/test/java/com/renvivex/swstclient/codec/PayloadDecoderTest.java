/*
 * Feeds video frames laid out as [4-byte length][4-byte sequence][payload] into a started
 * PayloadDecoder on an EmbeddedChannel and reads back FrameBuffers from BufferPool. The pool is
 * cleared first so no earlier test's buffers remain, and start and stop bracket the decoder's use.
 * The test covers a frame split across reads, a payload one byte over 512 KiB that raises
 * CorruptedFrameException, and a later frame that still decodes.
 */
package com.renvivex.swstclient.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.renvivex.swstclient.model.BufferPool;
import com.renvivex.swstclient.model.FrameBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CorruptedFrameException;

/**
 * The remote desktop's video framing as RemoteDesktopClient sets it up: [length][sequence][payload],
 * payloads up to one pooled buffer (512 KiB).
 */
@RunWith(RobolectricTestRunner.class)
public class PayloadDecoderTest {

    @Test
    public void framesSplitAcrossReadsDecodeWholeAndAnOversizedPayloadIsDroppedWithoutEndingTheStream() {
        BufferPool.clear();
        PayloadDecoder decoder = new PayloadDecoder(0x300000, 0, 4, 4, 0);
        decoder.start();
        EmbeddedChannel channel = new EmbeddedChannel(decoder);

        ByteBuf first = frame(7, new byte[] {1, 2, 3, 4, 5});
        // Six bytes hold the length and part of the sequence, too few for a frame, so nothing
        // comes out; readRetainedSlice also moves first's reader index, so writing first next
        // sends only the remainder.
        channel.writeInbound(first.readRetainedSlice(6));
        assertNull(channel.readInbound());
        channel.writeInbound(first);
        FrameBuffer whole = channel.readInbound();
        assertEquals(5, whole.getLength());
        assertEquals(7, whole.getSequence());
        // The pooled data array can be longer than the frame, so only the first length bytes are
        // compared.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Arrays.copyOf(whole.getData(), 5));

        try {
            // 0x300000 admits this frame by size, so the rejection comes from the 512 KiB payload
            // limit: 524289 bytes is one over.
            channel.writeInbound(frame(8, new byte[512 * 1024 + 1]));
            fail("an oversized payload was taken");
        } catch (CorruptedFrameException expected) {
            // the frame is skipped
        }
        assertNull(channel.readInbound());

        ByteBuf last = frame(9, new byte[] {6});
        channel.writeInbound(last);
        FrameBuffer next = channel.readInbound();
        assertEquals(9, next.getSequence());
        assertEquals(6, next.getData()[0]);
        // the decoded frame's bytes are copied out, so its network buffer is freed
        assertEquals(0, last.refCnt());
        decoder.stop();
    }

    private static ByteBuf frame(int sequence, byte[] payload) {
        return Unpooled.buffer().writeInt(payload.length).writeInt(sequence).writeBytes(payload);
    }
}

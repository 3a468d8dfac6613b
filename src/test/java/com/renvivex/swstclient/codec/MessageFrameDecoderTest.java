/*
 * Round-trips two protocol messages through a Netty EmbeddedChannel that holds MessageFrameDecoder
 * and CommandEncoder. Each message is encoded outbound, then the two frames are joined and fed
 * back inbound in two reads, split inside the second frame's header. Each frame decodes into a
 * one-element Message array. header() fills the fields every message shares, encode() drains one
 * outbound buffer and releases it, and readInt() reads a frame's leading 4-byte length. A
 * non-ASCII device name, a nested Function array and a device without functions check that nested
 * and null fields survive the encoding.
 */
package com.renvivex.swstclient.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.connect.BaseGranted;
import com.renvivex.easiair.protocol.connect.ConnectResponse;
import com.renvivex.easiair.protocol.connect.Function;
import com.renvivex.easiair.protocol.connect.GrantedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

/**
 * The command channel's codec as CommandClient sets it up, with the protocol library's stand-in:
 * frames split across TCP reads come out whole, as the messages that went in. A plain Application:
 * the test is about the codec, not the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageFrameDecoderTest {

    @Test
    public void framesSplitAcrossReadsDecodeWhole() {
        // Read in Netty's length-field order (offset 0, a 4-byte length, adjustment 7), a whole
        // frame is 4 + 7 + length bytes, which is the 11 + length the encoded size is checked
        // against below.
        EmbeddedChannel channel = new EmbeddedChannel(
                new MessageFrameDecoder(65536, 0, 4, 7, 0), new CommandEncoder());

        ConnectResponse response = new ConnectResponse();
        // Sequence 101 here and 0 for the second message; the decoded response is compared by
        // toString, so every header and body field must survive.
        header(response, 101, 101);
        response.setResultType(1);
        response.setFunctions(new int[]{3, 4, 6, 7, 8, 9, 11, 12, 13, 14});
        response.setMaxWindowCount(4);

        Function function = new Function();
        function.setType(6);
        function.setState(1);
        BaseGranted device = new BaseGranted();
        device.setIdentity("127.0.0.1");
        device.setName("Tablet ü");
        device.setFunctions(new Function[]{function});
        GrantedRequest granted = new GrantedRequest();
        header(granted, 112, 0);
        granted.setGranted(true);
        granted.setDevices(new BaseGranted[]{device, new BaseGranted()});

        byte[] first = encode(channel, response);
        byte[] second = encode(channel, granted);
        // Example: a body length of 40 in the first 4 bytes means a 51-byte frame; this ties the
        // encoder's length field to what the decoder expects.
        assertEquals(11 + readInt(first), first.length);

        // One read ends 5 bytes into the second frame's header, the next brings the rest.
        byte[] bytes = new byte[first.length + second.length];
        System.arraycopy(first, 0, bytes, 0, first.length);
        System.arraycopy(second, 0, bytes, first.length, second.length);
        // Five bytes cover the 4-byte length and one more header byte, so the first read holds one
        // whole frame plus part of the next.
        int cut = first.length + 5;
        // writeInbound returns true because the first frame is already complete; the decoder must
        // emit it and keep the partial bytes buffered.
        assertTrue(channel.writeInbound(Unpooled.wrappedBuffer(bytes, 0, cut)));
        // The second read completes the buffered frame, so writeInbound again reports a message
        // ready.
        assertTrue(channel.writeInbound(Unpooled.wrappedBuffer(bytes, cut, bytes.length - cut)));

        // One element per array shows the two frames were neither merged nor split.
        Message[] one = channel.readInbound();
        Message[] two = channel.readInbound();
        assertEquals(1, one.length);
        assertEquals(1, two.length);
        assertEquals(response.toString(), ((ConnectResponse) one[0]).toString());
        GrantedRequest decoded = (GrantedRequest) two[0];
        assertEquals(112, decoded.getCommandId());
        // Version 10 comes from header(), so this checks that the second frame's header bytes were
        // joined correctly across the cut.
        assertEquals(10, decoded.getVersion());
        assertTrue(decoded.isGranted());
        assertEquals(2, decoded.getDevices().length);
        assertEquals("Tablet ü", decoded.getDevices()[0].getName());
        assertEquals(6, decoded.getDevices()[0].getFunctions()[0].getType());
        assertEquals(1, decoded.getDevices()[0].getFunctions()[0].getState());
        // The second device was built without functions and decodes with a null array, not an
        // empty one.
        assertNull(decoded.getDevices()[1].getFunctions());
    }

    private static void header(Message message, int id, int sequence) {
        message.setCommandType((byte) 1);
        // Ids are narrowed to byte; 101 and 112 both fit in a signed byte, so no value wraps.
        message.setCommandId((byte) id);
        message.setVersion((byte) 10);
        message.setSequence(sequence);
    }

    private static byte[] encode(EmbeddedChannel channel, Message message) {
        assertTrue(channel.writeOutbound(message));
        ByteBuf out = channel.readOutbound();
        byte[] bytes = ByteBufUtil.getBytes(out);
        // The bytes are copied out before release, so the returned array stays valid once the
        // buffer is freed.
        out.release();
        return bytes;
    }

    private static int readInt(byte[] bytes) {
        // An absolute getInt at index 0 reads the big-endian length field without moving any
        // reader index.
        return Unpooled.wrappedBuffer(bytes).getInt(0);
    }
}

/*
 * Splits the incoming Netty stream into frames through the length-field superclass, then reads an
 * int payload length and an int sequence number from each frame and copies the payload into a
 * pooled FrameBuffer. That buffer is posted to a private HandlerThread, which for each frame posts
 * a heartbeat-received event, has the native decoder under "remote_screen" decode and render it,
 * and returns the buffer to the pool. start() has to run before the first frame arrives, because
 * decode sends to the handler it creates; stop() ends that thread.
 */
package com.renvivex.swstclient.codec;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.evrebex.liblink.jni.H264JNI;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.swstclient.event.HeartbeatHandler;
import com.renvivex.swstclient.model.BufferPool;
import com.renvivex.swstclient.model.FrameBuffer;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

public class PayloadDecoder extends LengthFieldBasedFrameDecoder {
    private static final String TAG = "PayLoadDataDecoder";
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private static final int MSG_PAYLOAD = 0x123;

    public PayloadDecoder(int maxFrameLength, int lengthFieldOffset,
                          int lengthFieldLength, int lengthAdjustment,
                          int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment,
                initialBytesToStrip);
    }

    public void start() {
        decodeThread = new HandlerThread(TAG);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PAYLOAD:
                        EventBus.getInstance().post(new Event(HeartbeatHandler.ACTION_HEARTBEAT_RECEIVE));
                        FrameBuffer bufferPackage = (FrameBuffer) msg.obj;
                        H264JNI.getInstance("remote_screen").decodeAndRender(bufferPackage.getData(), bufferPackage.getLength());
                        BufferPool.recycleBuffer(bufferPackage);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in)
            throws Exception {
        FrameBuffer bufferPackage = null;
        if (in != null) {
            // The superclass returns null until a whole frame is buffered; the frame it does
            // return is released below on both the error and the normal path.
            Object obj = super.decode(ctx, in);
            if (obj != null) {
                ByteBuf buf = (ByteBuf) obj;
                int length = buf.readInt();
                int sequence = buf.readInt();
                bufferPackage = BufferPool.obtainBuffer();
                // The declared length must fit both the bytes left in the frame and the pooled
                // array. For example, 12 bytes left after the two ints with a length of 20 is
                // rejected. The pooled buffer and the frame are released before the exception is
                // thrown.
                if (length < 0 || length > buf.readableBytes()
                        || length > bufferPackage.getData().length) {
                    BufferPool.recycleBuffer(bufferPackage);
                    buf.release();
                    throw new CorruptedFrameException("invalid payload length: " + length);
                }
                bufferPackage.setLength(length);
                bufferPackage.setSequence(sequence);
                buf.readBytes(bufferPackage.getData(), 0, length);
                buf.release();

                // Frames are rendered on the decode thread, not on the network thread
                Message msg = Message.obtain();
                msg.what = MSG_PAYLOAD;
                msg.obj = bufferPackage;
                decodeHandler.sendMessage(msg);
            }
        }
        // Returns the same FrameBuffer that was handed to the decode thread, or null while no
        // complete frame is available.
        return bufferPackage;
    }

    public void stop() {
        // Quitting the looper drops messages still queued, so frames not yet rendered are
        // discarded.
        decodeThread.quit();
    }

}

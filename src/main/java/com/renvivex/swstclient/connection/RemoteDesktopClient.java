/*
 * Keeps one TCP connection for receiving remote desktop data. The constructor builds a Netty
 * bootstrap once, with an 8-second connect timeout and a pipeline holding only a PayloadDecoder.
 * connect() starts an asynchronous connect. Its listener holds the instance lock, ignores any
 * future other than the latest, stores the channel and posts a start request on success or a stop
 * request on failure. disconnect() cancels the pending connect, closes the channel and stops the
 * decoder. destroy() also shuts down the event loop group after clearing the singleton.
 */
package com.renvivex.swstclient.connection;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.codec.PayloadDecoder;
import com.renvivex.swstclient.event.RemoteDesktopHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

public class RemoteDesktopClient {

    private static final String TAG = "RemoteDesktopClient";

    /**
     * Frame settings handed to PayloadDecoder; 0x300000 is 3,145,728.
     */
    private static final int MAX_FRAME_LENGTH = 0x300000;
    private static final int CONNECT_TIMEOUT = 8000;
    private static final int LENGTH_FIELD_OFFSET = 0;
    private static final int LENGTH_FIELD_LENGTH = 4;
    private static final int LENGTH_ADJUSTMENT = 4;

    private Channel channel;
    private ChannelFuture connectFuture;
    /**
     * Reassigned each time a channel is initialized, so it refers to the decoder of the most
     * recent connection. start() is called on each new decoder before it joins the pipeline.
     */
    private PayloadDecoder decoder;

    private EventLoopGroup eventLoopGroup;
    private Bootstrap bootstrap;

    private static volatile RemoteDesktopClient instance = null;
    public static synchronized RemoteDesktopClient getInstance() {
        if (null == instance) {
            instance = new RemoteDesktopClient();
        }
        return instance;
    }

    public static boolean isActive() {
        return null != instance;
    }

    private RemoteDesktopClient() {
        eventLoopGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        setupPipeline((SocketChannel) ch);
                    }

                    protected void setupPipeline(SocketChannel channel) {

                        ChannelPipeline pipeline = channel.pipeline();
                        decoder = new PayloadDecoder(MAX_FRAME_LENGTH, LENGTH_FIELD_OFFSET, LENGTH_FIELD_LENGTH, LENGTH_ADJUSTMENT, 0);
                        decoder.start();
                        pipeline.addLast("decode", decoder);
                    }
                });
    }

    public void connect(final String address, final int port) {

        // A port of -1 skips the attempt and posts nothing. A second call replaces connectFuture
        // without cancelling the earlier attempt, whose listener then treats that attempt as
        // stale.
        if (-1 != port) {
            Logger.d(TAG, "remote connectToServer: " + port);
            connectFuture = bootstrap.connect(address, port);
            connectFuture.addListener(connectListener);
         }
    }

    private ChannelFutureListener connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture channelFuture) {
            handleComplete(channelFuture);
         }
         public void handleComplete(ChannelFuture channelFuture) {

             if (null != channelFuture) {

                 synchronized (RemoteDesktopClient.this) {
                 // A result from an attempt that is no longer current is discarded: its channel is
                 // closed if it connected, and no event is posted.
                 if (channelFuture != connectFuture) {
                     if (channelFuture.isSuccess()) {
                         channelFuture.channel().close();
                     }
                     return;
                 }

                 if (channelFuture.isSuccess()) {

                     channel = channelFuture.channel();
                     EventBus.getInstance().post(new Event(RemoteDesktopHandler.ACTION_START_REQUEST));

                 } else if (!channelFuture.isSuccess()) {
                     EventBus.getInstance().post(new Event(RemoteDesktopHandler.ACTION_STOP_REQUEST));
                 }
                 }
             }
         }
     };


    public synchronized void disconnect() {

        Logger.d(TAG, "remote client disconnect");

        // Removing the listener before the cancel keeps the cancelled connect from posting a stop
        // request.
        if (null != connectFuture) {
            connectFuture.removeListener(connectListener);
            connectFuture.cancel(true);
        }

        if (null != channel) {
            channel.close();
        }

        if (null != decoder) {
            decoder.stop();
        }

        channel = null;
        connectFuture = null;
    }

    public void destroy() {
        synchronized (RemoteDesktopClient.class) {
            instance = null;
        }
        disconnect();
        // After shutdown the bootstrap built on this group is not rebuilt. A usable client comes
        // only from getInstance() now that the singleton is cleared.
        eventLoopGroup.shutdownGracefully();
    }
}

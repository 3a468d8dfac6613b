/*
 * Sends FrameBuffer objects over TCP to the command server's address, on a port given per connect.
 * The bootstrap is built once in the constructor, with a 10-second connect timeout and only a
 * PayloadEncoder in the pipeline. Each connect() makes a new listener that holds the instance
 * lock, discards results from outdated attempts and hands the current one to onConnectResult.
 * onConnectResult stores the channel or disconnects, then posts events chosen by the type
 * argument. destroy() clears the singleton, disconnects and shuts the event loop group down.
 */
package com.renvivex.swstclient.connection;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.codec.PayloadEncoder;
import com.renvivex.swstclient.event.ScreenShareController;
import com.renvivex.swstclient.event.ScreenShareHandler;
import com.renvivex.swstclient.model.FrameBuffer;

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

public class VideoClient {

    private static final String TAG = "VideoClient";

    private Channel channel;
    private ChannelFuture connectFuture;
    /**
     * Replaced on every connect(), so disconnect() removes the listener of the latest attempt.
     */
    private ChannelFutureListener connectListener;

    private EventLoopGroup eventLoopGroup;
    private Bootstrap bootstrap;

    private boolean connected;

    private static volatile VideoClient instance = null;
    private static final int CONNECT_TIMEOUT = 10000;
    public static synchronized VideoClient getInstance() {

        if (null == instance) {
            instance = new VideoClient();
        }
        return instance;
    }

    public static boolean isActive() {
        return null != instance;
    }

    private VideoClient() {
        initBootstrap();
    }

    public synchronized void connect(int port, final int type) {

        Logger.d(TAG, "VideoClient connectToServer: " + port + ", " + type);

        // The host comes from CommandClient.getServerAddress(), so this connects to whatever
        // address the command client last recorded.
        connectFuture = bootstrap.connect(CommandClient.getInstance().getServerAddress(), port);
        connectListener = new ChannelFutureListener() {
           @Override
           public void operationComplete(ChannelFuture channelFuture) {
               synchronized (VideoClient.this) {
                   // An attempt replaced by a later connect() has its channel closed and reports
                   // nothing.
                   if (channelFuture != connectFuture) {
                       channelFuture.channel().close();
                       return;
                   }
                   onConnectResult(type, channelFuture.isSuccess());
               }
            }
        };
        connectFuture.addListener(connectListener);
    }

    private void initBootstrap() {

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
                pipeline.addLast("encoder", new PayloadEncoder());
            }
        });
    }

    /**
     * Success sets connected and stores the current future's channel. Failure disconnects first
     * and posts ScreenShareHandler's failed event. Then type 6 posts ScreenShareHandler events,
     * type 7 posts ScreenShareController events, and any other type posts nothing more. For
     * example, a successful type 7 connect posts only
     * ScreenShareController.ACTION_CONNECT_SUCCESS.
     */
    private void onConnectResult(int type, boolean success) {

        if (success) {
            Logger.d(TAG, "VideoClient connect success");
            connected = true;
            channel = connectFuture.channel();
            } else {
            Logger.d(TAG, "VideoClient connect failed");
            // This runs while the listener holds the instance lock. disconnect() is synchronized
            // on the same object, and Java monitors are reentrant, so the call does not block.
            disconnect();
            EventBus.getInstance().post(new Event(ScreenShareHandler.ACTION_CONNECT_FAILED));
        }

        switch (type) {

            case 6:
                notifyPreviewState(success);
                break;

            case 7:
                notifyStreamState(success);
                break;

            default:
                break;
        }
    }

    private void notifyStreamState(boolean success) {
        if (success) {
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_CONNECT_SUCCESS));
        } else {
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_CONNECT_FAILED));
        }
    }

    private void notifyPreviewState(boolean success) {
        if (success) {
            EventBus.getInstance().post(new Event(ScreenShareHandler.ACTION_CONNECT_SUCCESS));
        } else {
            EventBus.getInstance().post(new Event(ScreenShareHandler.ACTION_CONNECT_FAILED));
        }
    }

    /**
     * Does nothing while no channel is stored. When a listener is given, it receives the write's
     * completion future.
     */
    public void send(final FrameBuffer frame, ChannelFutureListener listener) {

       if (null != channel) {

           if (null == listener) {
               channel.writeAndFlush(frame);
            } else {
               channel.writeAndFlush(frame).addListener(listener);
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void disconnect() {

        Logger.d(TAG, "VideoClient disconnect");
        // Cleared first, so isConnected() turns false even though the channel's close completes
        // asynchronously.
        connected = false;

        if (null != channel) {
            channel.close();
        }

        if (null != connectFuture) {
            connectFuture.removeListener(connectListener);
            // The listener is removed before the cancel, so the cancelled attempt never reaches
            // onConnectResult.
            connectFuture.cancel(true);
        }

        channel = null;
        connectFuture = null;
    }

    public void destroy() {
        Logger.d(TAG, "VideoClient destroy");

        synchronized (VideoClient.class) {
            instance = null;
        }

        disconnect();
        // After this the bootstrap cannot connect again; a new client is obtained from
        // getInstance().
        eventLoopGroup.shutdownGracefully();
    }
}

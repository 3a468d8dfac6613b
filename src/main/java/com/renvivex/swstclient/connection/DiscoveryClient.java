/*
 * Sends Message objects as UDP datagrams through a Netty channel whose only handler is a
 * DatagramEncoder built with the command server's address and the given port. start() binds to an
 * ephemeral local port with broadcast enabled. The bind listener stores the channel, so send()
 * drops messages until the bind succeeds. stop() releases the channel and event loop group but
 * keeps the singleton, while destroy() clears the singleton and then stops.
 */
package com.renvivex.swstclient.connection;

import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.swstclient.codec.DatagramEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioDatagramChannel;

public class DiscoveryClient {

    private static final String TAG = DiscoveryClient.class.getSimpleName();

    private ChannelFuture bindFuture;
    private Channel channel;
    private EventLoopGroup eventLoopGroup;
    private Bootstrap bootstrap;

    private static volatile DiscoveryClient instance = null;

    private DiscoveryClient() {}

    public static synchronized  DiscoveryClient getInstance() {
        if (null == instance) {
            instance = new DiscoveryClient();
        }
        return instance;
    }

    /**
     * Reports only whether a singleton exists, not whether the socket is bound or started.
     */
    public static boolean isRunning() {
        return null != instance;
    }

    public void start(int port) {
        Logger.d(TAG, "start at: " + port);

        eventLoopGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioDatagramChannel.class)
                .option(ChannelOption.SO_BROADCAST, true)
                .handler(new DatagramEncoder(CommandClient.getInstance().getServerAddress(), port));

        bindFuture = bootstrap.bind(0); //bind to any available local port
        bindFuture.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) {
                handleComplete(channelFuture);
            }

            public void handleComplete(ChannelFuture channelFuture) {

                // A failed bind leaves channel null, with nothing logged or posted.
                if (channelFuture.isSuccess()) {
                    channel = bindFuture.channel(); //get the client channel for client to send message later
                }
            }
        });
    }

    /**
     * send message to server
     * @param message Message object
     */
    public void send(Message message) {
        if (null != channel) {
            channel.writeAndFlush(message);
        }
    }

    /**
     * stop the client and shut down the threads
     */
    public void stop() {

        if (null != channel) {
            channel.close();
        }

        if (null != bindFuture) {
            bindFuture.cancel(true);
        }

        channel = null;
        bindFuture = null;

        if (null != eventLoopGroup) {
            eventLoopGroup.shutdownGracefully();
        }
    }

    public void destroy() {
        synchronized (DiscoveryClient.class) {
            instance = null;
        }
        stop();
    }
}

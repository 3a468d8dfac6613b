/*
 * Holds one process-wide TCP command connection built on Netty. connect() tears down any earlier
 * connection, then builds a fresh event loop group, bootstrap, encoder and handler. It starts an
 * asynchronous connect whose listener stores the channel, sets connected, and posts a
 * connect-complete or connect-failed event on the EventBus. send() writes only after that channel
 * is stored. disconnect() also resets the sequence counter and the server address, which
 * VideoClient and DiscoveryClient read to find their own target.
 */
package com.renvivex.swstclient.connection;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.swstclient.codec.CommandEncoder;
import com.renvivex.swstclient.codec.CommandHandler;
import com.renvivex.swstclient.codec.MessageFrameDecoder;
import com.renvivex.swstclient.event.ConnectBroadcastHandler;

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

/**
 * 命令通道连接封装类
 */

public class CommandClient {

    private static final String TAG = "CommandClient";

    private ChannelFuture connectFuture;
    private Channel channel;

    private EventLoopGroup eventLoopGroup;
    private Bootstrap bootstrap;

    private CommandHandler clientHandler;
    private CommandEncoder encoder;

    private String serverAddress;
    /**
     * Starts at 100 and is reset to 100 by disconnect(). nextSequence() pre-increments, so the
     * first number handed out after a reset is 101, then 102, and so on.
     */
    private int sequenceNumber = 100;
    private boolean connected = false;

    /**
     * Created lazily by getInstance(). destroy() sets it back to null, so the next getInstance()
     * call builds a new client.
     */
    private static volatile CommandClient instance = null;

    private CommandClient() {}

    public static synchronized CommandClient getInstance() {
        if (null == instance) {
            instance = new CommandClient();
        }
        return instance;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public int nextSequence() {
        return ++sequenceNumber;
    }

    public int getSequence() {
        return sequenceNumber;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public synchronized void connect(String address, int port) {

        // A previous connection is released as disconnect() releases it; the sequence number and
        // server address stay until this attempt sets them.
        releaseConnection();

        // A new group, bootstrap, handler and encoder are made on every connect because
        // releaseConnection() shuts the previous event loop group down.
        initBootstrap();

        // A port of -1 skips the connect, leaving the client released but holding new, unused
        // Netty objects.
        if (-1 != port) {
            Logger.d(TAG, "connectToServer: " + address + ", " + port);
            connectFuture = bootstrap.connect(address, port);
            // The listener fires later on a Netty thread. Until it succeeds, channel stays null
            // and send() drops messages.
            connectFuture.addListener(connectListener);

            // The target is recorded before the connect completes, so getServerAddress() returns
            // it while the attempt is pending or after it has failed.
            serverAddress = address;
            clientHandler.setTarget(address);
            encoder.setTarget(address);
        }
    }

    private void initBootstrap() {

        eventLoopGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        clientHandler = new CommandHandler();
        encoder = new CommandEncoder();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        setupPipeline((SocketChannel) ch);
                    }

                    protected void setupPipeline(SocketChannel channel) {

                        ChannelPipeline pipeline = channel.pipeline();
                        // frame decoder, then encoder, then command handler
                        pipeline.addLast("decoder", new MessageFrameDecoder(65536, 0, 4, 7, 0));
                        // The encoder and handler instances created in initBootstrap() go into the
                        // pipeline, so the targets that connect() sets on them apply to this
                        // channel.
                        pipeline.addLast("encoder", encoder);
                        pipeline.addLast(clientHandler);
                    }
                });
    }

    private ChannelFutureListener connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture channelFuture) {
            handleComplete(channelFuture);
         }

         public void handleComplete(ChannelFuture channelFuture) {

             if (null != channelFuture) {

                 // Only success stores the channel and sets connected. Failure just logs and posts
                 // the failed event, leaving channel null.
                 if (channelFuture.isSuccess()) {
                     channel = channelFuture.channel();
                     EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_CONNECT_COMPLETE));
                     connected = true;
                 } else {
                    Logger.d(TAG, "channelFuture failed");
                    EventBus.getInstance().post(new Event(ConnectBroadcastHandler.ACTION_CONNECT_FAILED));
                 }
             }
         }
     };

    public void send(Message message) {
        if (null != channel) {
            channel.writeAndFlush(message);
        }
    }

    public ChannelFuture getConnectFuture() {
        return connectFuture;
    }

    public synchronized void disconnect() {

        Logger.d(TAG, "disConnect");

        // Reset before releasing, so a later connect numbers again from 101.
        sequenceNumber = 100;
        serverAddress = null;
        releaseConnection();
    }

    /**
     * Shared by connect and disconnect. The handler is marked released before the channel closes.
     * The listener is removed before the cancel, so the cancelled pending connect posts no failed
     * event.
     */
    private void releaseConnection() {
        if (null != clientHandler) {
            clientHandler.markReleased();
        }

        if (null != channel) {
            Logger.d(TAG, "disConnect close");
            channel.close();
        }

        if (null != connectFuture) {
            connectFuture.removeListener(connectListener);
            connectFuture.cancel(true);
        }

        channel = null;
        connectFuture = null;
        connected = false;

        if (null != eventLoopGroup) {
            eventLoopGroup.shutdownGracefully();
        }
    }

    public void destroy() {
        Logger.d(TAG, "client destroy");

        // Clearing the singleton first makes getInstance() return a fresh client from now on,
        // while this instance still disconnects itself.
        synchronized (CommandClient.class) {
            instance = null;
        }

        disconnect();
    }
}

/*
 * Drives a screen-sharing stream from three states: connection (Disconnected, Connecting,
 * Connected), playback (Living, Paused, Stopped) and app visibility (Foreground, Background).
 * Public calls and view callbacks update these states and, when they line up, start the stream,
 * switch capture on the view, post direction-change events with the frame rate, or apply a
 * bitrate. isActive(), meaning connected, living and in the foreground, gates most actions, and
 * bitrate requests made while inactive wait in pendingBitrate. A BitrateController fed by touch
 * timing changes the encoder bitrate through onBitrateChanged.
 */
package com.renvivex.swstclient.input;

import com.renvivex.media.command.CommandEvent;
import com.renvivex.media.source.EventSource;
import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.log.util.Logger;
import com.renvivex.swstclient.callback.NotifyingView;
import com.renvivex.swstclient.event.ScreenShareController;

import java.util.HashMap;

public class StreamController implements CommandEvent.CommandListener, EventSource.EventListener,
        BitrateController.BitrateListener, NotifyingView.OnFinishListener{
    private static final String TAG = StreamController.class.getSimpleName();
    private NotifyingView connection;
    private ConnectionState connectionState = ConnectionState.Disconnected;
    private PlayState playState = PlayState.Stopped;
    private AppState appState = AppState.Foreground;
    private long lastTouchTime;
    private int width, height;
    private BitrateController bitrateController;
    private int frameRate = 1;
    private int pendingBitrate;

    public StreamController(NotifyingView connection) {
        this.connection = connection;
        this.connection.setCommandListener(this);
        this.connection.setListener(this);
        this.connection.setEventListener(this);
        this.bitrateController = new BitrateController(this);
    }

    public void start(){
        // The first start only asks the event bus to connect; onConnected later starts the stream
        // because playState is already Living by then.
        if(connectionState == ConnectionState.Disconnected){
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_START));
            connectionState = ConnectionState.Connecting;
        } else if(connectionState == ConnectionState.Connected && width > 0){
            if(playState == PlayState.Paused){
                pauseConnection();
                flushPendingBitrate();
            } else if(playState == PlayState.Stopped){
                startConnection();
                flushPendingBitrate();
            }
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_CHANGE_DIRECTION), frameRate);
        }
        // Set in every branch, including while still connecting.
        playState = PlayState.Living;
    }

    /**
     * resumeConnection calls pauseCapture on the view. Without a connection the state falls to
     * Stopped, so the next start() starts the stream afresh.
     */
    public void pause(){
        if(playState == PlayState.Living
                && connectionState == ConnectionState.Connected){
            resumeConnection();
        }
        if(connectionState == ConnectionState.Connected){
            playState = PlayState.Paused;
        } else {
            playState = PlayState.Stopped;
        }
    }

    public void setResolution(int width, int height){
        this.width = width;
        this.height = height;
        if(isActive()){
            startConnection();
            flushPendingBitrate();
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_CHANGE_DIRECTION), frameRate);
        }
    }

    /**
     * The state becomes Connected only after the check, so the stream starts here only when
     * start() came first and a resolution is known.
     */
    public void onConnected(){
        if(playState == PlayState.Living && width > 0){
            startConnection();
            flushPendingBitrate();
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_CHANGE_DIRECTION), frameRate);
        }
        connectionState = ConnectionState.Connected;
    }

    /**
     * Holds the bitrate ticks and, while streaming, calls pauseCapture through resumeConnection.
     */
    public void onBackground(){
        if(bitrateController != null){
            bitrateController.pause();
        }
        if(playState == PlayState.Living
                && connectionState == ConnectionState.Connected
                && width > 0){
            resumeConnection();
        }
        appState = AppState.Background;
    }

    public void setFrameRate(int frameRate){
        this.frameRate = frameRate;
        if(isActive()){
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_CHANGE_DIRECTION), this.frameRate);
        }
    }

    /**
     * Resumes the ticks and, while streaming, re-posts the frame rate, calls resumeCapture through
     * pauseConnection and applies any queued bitrate.
     */
    public void onForeground(){
        if(bitrateController != null){
            bitrateController.resume();
        }
        if(playState == PlayState.Living
                && connectionState == ConnectionState.Connected
                && width > 0){
            EventBus.getInstance().post(new Event(ScreenShareController.ACTION_CHANGE_DIRECTION), frameRate);
            pauseConnection();
            flushPendingBitrate();
        }
        appState = AppState.Foreground;
    }

    /**
     * Only the latest inactive request is kept; 0 means nothing is waiting, so a bitrate of 0 is
     * never queued.
     */
    public void setBitrate(int bitrate){
        if(isActive()){
            connection.setBitrate(bitrate);
            return;
        }
        pendingBitrate = bitrate;
    }

    private void flushPendingBitrate(){
        if(pendingBitrate != 0){
            connection.setBitrate(pendingBitrate);
            pendingBitrate = 0;
        }
    }

    public void pauseStream(){
        if(isActive()){
            pauseConnection();
        }
    }

    public void playStream(){
        if(isActive()){
            resumeConnection();
        }
    }

    public void onStop(){
        bitrateController.stop();
    }

    /**
     * A touch-down counts as one sent frame and starts the timer for the moves that follow.
     */
    public void onTouchDown(){
        lastTouchTime = System.currentTimeMillis();
        bitrateController.onFrameSent();
    }

    /**
     * A move more than 40 ms (1000/25) after the previous counted event is a dropped frame and
     * restarts the timer: moves 30 ms apart count nothing, a 50 ms gap counts one.
     */
    public void onTouchMove(){
        if(System.currentTimeMillis() - lastTouchTime > 1000 / 25){
            bitrateController.onFrameDropped();
            lastTouchTime = System.currentTimeMillis();
        }
    }

    private boolean isActive(){
        return connectionState == ConnectionState.Connected
                && playState == PlayState.Living
                && appState == AppState.Foreground;
    }

    private boolean shouldPause(){
        return appState == AppState.Background
                || playState != PlayState.Living
                || connectionState == ConnectionState.Disconnected;
    }

    /**
     * Calls resumeCapture on the view, while resumeConnection below calls pauseCapture.
     */
    private void pauseConnection(){
        connection.resumeCapture();
    }

    private void resumeConnection(){
        connection.pauseCapture();
    }

    private void startConnection(){
        connection.setResolution(width, height);
        connection.startStream();
    }

    /**
     * Sends the value as the encoder's "bitrate" parameter, restarts the stream, then restarts the
     * controller, which clears its counters and tick thread.
     */
    @Override
    public void onBitrateChanged(int bitrate){
        Logger.info(TAG, "onBitrateShouldChange: " + bitrate);

        try {
            HashMap<String, Integer> map = new HashMap<>();
            map.put("bitrate", bitrate);
            connection.setEncoderParams(map);
            connection.startStream();
            bitrateController.start();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResolutionChanged(int width, int height){
        // The ceiling is three per pixel: 1280x720 gives 2,764,800.
        bitrateController.setBitrate(width * height * 3);
        bitrateController.start();

        // Outside the active state the controller is held paused and capture is paused through
        // resumeConnection.
        if(!isActive()){
            bitrateController.pause();
            resumeConnection();
        }
    }

    @Override
    public void onFinish(){
        // True in the background, when not Living, or when Disconnected; Connecting does not count
        // as disconnected.
        if(shouldPause()){
            resumeConnection();
        }
    }

    @Override
    public void onPause(){
        // While active, this calls resumeCapture through pauseConnection.
        if(isActive()){
            pauseConnection();
        }
    }

    private enum ConnectionState {
        Connected,
        Disconnected,
        Connecting
    }

    private enum PlayState {
        Living,
        Paused,
        Stopped
    }

    private enum AppState {
        Foreground,
        Background;
    }
}

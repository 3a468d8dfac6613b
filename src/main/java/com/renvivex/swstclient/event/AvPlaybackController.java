/*
 * Turns playback events from the event bus into media-control protocol messages sent through the
 * shared CommandClient, and turns the replies back into events. Each outgoing request is stored in
 * pendingRequests under its sequence number. handleReply first checks the reply's command id for
 * pushed notices (play time, state changes, server close); any other reply is paired with its
 * stored event, that entry is removed, and success or failure is reported. currentUrl, set when a
 * transmission starts, limits pushed notices to the current video. Exit, URL change and mode
 * change drop all pending entries, and destroy() resets the shared static state.
 */
package com.renvivex.swstclient.event;

import android.text.TextUtils;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.BaseResponse;
import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.media.MediaIdentify;
import com.renvivex.easiair.protocol.media.MediaPlayTime;
import com.renvivex.easiair.protocol.media.MediaProgress;
import com.renvivex.easiair.protocol.media.MediaTransformRequest;
import com.renvivex.easiair.protocol.media.MediaVolumn;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.connection.CommandClient;
import com.renvivex.swstclient.model.AudioItem;
import com.renvivex.swstclient.model.VideoItem;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.server.MediaServer;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 视频播放控制
 */
public class AvPlaybackController extends BaseActionHandler {
    public static final String SUCCESS_RESULT = "success";
    public static final String FAILED_RESULT = "failed";
    private static final int STATE_OFF = 0, STATE_ON = 1;
    /**
     * Static, so shared by every instance; destroy() resets it together with lastPosition and
     * lastDuration.
     */
    public static boolean avActive;
    public static int lastPosition = 0;
    public static int lastDuration = 0;
    private static final String TAG = AvPlaybackController.class.getName();
    private static final String ACTION_PREFIX = TAG + ".";
    public static final String ACTION_AV_DURATION = ACTION_PREFIX + "action_av_duration";
    public static final String ACTION_AV_TRANSMISSION = ACTION_PREFIX + "action_av_transmission";
    public static final String ACTION_RECEIVE = ACTION_PREFIX + "action_receive";
    public static final String ACTION_AV_PROGRESS_CHANGE = ACTION_PREFIX + "action_av_progress_change";
    public static final String ACTION_AV_CHANGE_VOLUME = ACTION_PREFIX + "action_av_change_volume";
    public static final String ACTION_AV_PLAY = ACTION_PREFIX + "action_av_play";
    public static final String ACTION_AV_STOP = ACTION_PREFIX + "action_av_stop";
    public static final String ACTION_AV_EXIT = ACTION_PREFIX + "action_av_exit";
    public static final String ACTION_AV_CHANGE_URL = ACTION_PREFIX + "action_av_change_url";
    public static final String ACTION_AV_CHANGE_FUNCTION = ACTION_PREFIX + "action_av_change_function";
    public static final String ACTION_AV_PLAYING = ACTION_PREFIX + "action_av_playing";
    public static final String ACTION_SAVE_AVINFO = ACTION_PREFIX + "action_save_avinfo";
    public static final String ACTION_GET_VIDEOINFO = ACTION_PREFIX + "action_get_videoinfo";
    public static final String ACTION_GET_AUDIOINFO = ACTION_PREFIX + "action_get_audioinfo";
    public static final String ACTION_GET_PLAY_TIME = ACTION_PREFIX + "action_get_play_time";
    public static final String ACTION_SERVER_EXIT = ACTION_PREFIX + "server_exit";
    public static final String ACTION_AV_FAILED = ACTION_PREFIX + "action_av_failed";
    public static final String ACTION_AV_FINISH_EXIT = ACTION_PREFIX + "action_av_finish_exit";
    /**
     * Maps each outgoing request's sequence number to the event that sent it, so a reply can be
     * routed back to the right action. An entry stays until its reply arrives or until
     * clearPending() or destroy() empties the map.
     */
    private ConcurrentHashMap<Integer, Event> pendingRequests = new ConcurrentHashMap<>();
    /**
     * URL of the last transmission request. Pushed notices whose video id differs from it are
     * ignored, and while it is null every such notice is ignored.
     */
    private String currentUrl;
    /**
     * Hold the last stored video and audio info. ACTION_GET_VIDEOINFO and ACTION_GET_AUDIOINFO
     * return them as they are, which is null if nothing was stored.
     */
    private VideoItem videoInfo;
    private AudioItem audioInfo;

    public AvPlaybackController(EventBus eventBus) {
        // Subscribes to every action routed below; the same constants are reused as the outgoing
        // event names when results are reported.
        super(eventBus, ACTION_AV_DURATION, ACTION_AV_TRANSMISSION, ACTION_RECEIVE,
                ACTION_AV_PROGRESS_CHANGE, ACTION_AV_CHANGE_VOLUME, ACTION_AV_PLAY, ACTION_AV_STOP,
                ACTION_AV_EXIT, ACTION_AV_CHANGE_URL, ACTION_AV_CHANGE_FUNCTION,
                ACTION_AV_PLAYING, ACTION_SAVE_AVINFO, ACTION_GET_VIDEOINFO, ACTION_GET_AUDIOINFO,
                ACTION_GET_PLAY_TIME, ACTION_AV_FAILED, ACTION_AV_FINISH_EXIT);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event == null || event.getAction() == null) {
            return;
        }
        routeAction(event, args);
    }

    /**
     * Chooses the handler by testing the event against each action constant in turn, and an action
     * that matches none is ignored. Arguments arrive untyped, so each branch casts them by
     * position, and a wrong type fails with a ClassCastException.
     */
    private void routeAction(Event event, Object... args) {
        if (event.equals(ACTION_AV_DURATION)) {
            // 视频总时长
            sendEvent(event, args);
        } else if (event.equals(ACTION_AV_TRANSMISSION)) {
            // 传输视频
            currentUrl = (String) args[1];
            // The URL in args[1] has just been kept as currentUrl so that pushed notices for this
            // video are recognised. args holds port, URL and type, in that order.
            sendTransformRequest(event, args);
        } else if (event.equals(ACTION_RECEIVE)) {
            // 处理返回结果
            handleReply(event, args);
        } else if (event.equals(ACTION_AV_PROGRESS_CHANGE)) {
            // 播放进度变更
            sendProgress(event, args);
        } else if (event.equals(ACTION_AV_CHANGE_VOLUME)) {
            // 音量变化
            sendVolume(event, args);
        } else if (event.equals(ACTION_AV_PLAY)) {
            // 播放
            sendPlay(event);
        } else if (event.equals(ACTION_AV_STOP)) {
            // 停止
            sendStop(event);
        } else if (event.equals(ACTION_AV_EXIT)) {
            // 退出播放
            sendExit(event);
            // An exit sends the exit command and drops pending requests, then re-emits the event
            // to listeners, in that order.
            sendEvent(event);
        } else if (event.equals(ACTION_AV_CHANGE_URL)) {
            // 视频url变化
            sendChangeUrl(event);
        } else if (event.equals(ACTION_SAVE_AVINFO)) {
            // 保存播放信息
            storeInfo(args[0]);
        } else if (event.equals(ACTION_GET_VIDEOINFO)) {
            // 获取存储的视频播放信息
            sendEvent(event, videoInfo);
        } else if (event.equals(ACTION_GET_AUDIOINFO)) {
            // 获取存储的音频播放信息
            sendEvent(event, audioInfo);
        } else if (event.equals(ACTION_AV_PLAYING)) {
            // 获取状态
            sendEvent(event);
        } else if (event.equals(ACTION_AV_CHANGE_FUNCTION)) {
            // 播放模式变更
            sendChangeFunction(event);
        } else if (event.equals(ACTION_AV_FINISH_EXIT)) {
            // 播放退出
            sendExit(event);
            // Handled like ACTION_AV_EXIT: the exit command is sent and pending requests are
            // dropped before listeners are told.
            sendEvent(event);
        }
    }

    /**
     * Keeps the latest item of each runtime type. Null, and objects that are neither VideoItem nor
     * AudioItem, leave both fields unchanged.
     */
    private void storeInfo(Object info) {
        if (info == null) {
            return;
        }
        if (info instanceof VideoItem) {
            videoInfo = (VideoItem) info;
        } else if (info instanceof AudioItem) {
            audioInfo = (AudioItem) info;
        }
    }

    private void sendTransformRequest(Event event, Object... args) {
        // The display name is the text after the last '/', e.g. "/sdcard/Movies/a.mp4" gives
        // "a.mp4". With no '/', lastIndexOf returns -1, so the whole URL is used.
        String name = ((String) args[1]).substring(((String) args[1]).lastIndexOf('/') + 1);
        Logger.d(TAG, "transmission: " + name + ", url: " + args[1] + ":" + args[0]);
        int type = (int) args[2];
        // Any type other than 1 is sent as 0, e.g. 2 or -1 both become 0.
        if (type == 1) {
            type = 1;
        } else {
            type = 0;
        }
        MediaTransformRequest msg = new MediaTransformRequest();
        msg.setPort((int) args[0]);
        msg.setUri((String) args[1]);
        msg.setName(name);
        msg.setType(type);
        // Sent with command id 1. The reply comes back through handleReply and, on success,
        // triggers play.
        sendMessage(event, (byte) 1, msg);
    }

    /**
     * args[0] must be a Message. Pushed notices are consumed by handleCommand before the sequence
     * lookup, so they never touch pendingRequests.
     */
    private void handleReply(Event event, Object... args) {
        Message message = (Message) args[0];
        if (handleCommand(event, message)) {
            return;
        }
        int sequence = message.getSequence();
        boolean found = false;
        // Scans for the entry with the reply's sequence; the Integer key is unboxed, so the
        // comparison is by value. Removing through the iterator drops only that entry, so each
        // reply is matched at most once and a duplicate reply is logged as unknown.
        for (Iterator<Map.Entry<Integer, Event>> it = pendingRequests.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Event> entry = it.next();
            if (entry.getKey() == sequence) {
                found = true;
                handleResult(entry.getValue(), message);
                it.remove();
                break;
            }
        }
        if (!found) {
            Logger.d(TAG, "can't find message :" + message.toString());
        }
    }

    /**
     * Returns true for command ids 102 and 109 to 113, which are pushed notices rather than
     * replies. For those, the message is cast to the subclass each case expects; any other id
     * falls through to sequence matching.
     */
    private boolean handleCommand(Event event, Message message) {
        boolean handled = true;
        switch (message.getCommandId()) {
            case 102:
                handleTimeUpdate(message);
                break;
            case 109:
                if (isCurrentVideo(message)) {
                    // For a message version below 2, a finish-exit event is posted on the shared
                    // EventBus instance instead of passing the notice on.
                    if (message.getVersion() < 2) {
                        // 版本2以下直接退出播放
                        EventBus.getInstance().post(new Event(ACTION_AV_FINISH_EXIT));
                    } else {
                        // Newer peers get the command id itself as the event argument, e.g. byte
                        // 109, so listeners tell the notices apart by that value.
                        sendEvent(event, (byte) 109);
                    }
                }
                break;
            case 110:
                if (isCurrentVideo(message)) {
                    sendEvent(event, (byte) 110);
                }
                break;
            case 111:
                if (isCurrentVideo(message)) {
                    sendEvent(event, (byte) 111);
                }
                break;
            case 112:
                if (isCurrentVideo(message)) {
                    sendEvent(event, (byte) 112);
                }
                break;
            case 113:
                // A server under this cache key is cleared only if it is alive and of type 1 or 2,
                // and clearing it also resets avActive. The server-exit event is sent with the
                // close type whether or not a server was found.
                MediaServer closeServer = CacheManager.getInstance().getServer("AVActivity/server");
                if (closeServer != null && closeServer.isAlive() && (1 == closeServer
                        .getType() || 2 == closeServer.getType())) {
                    closeServer.clear();
                    AvPlaybackController.avActive = false;
                }
                sendEvent(new Event(ACTION_SERVER_EXIT), ((CloseBaseResponse) message)
                        .getType());
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void handleTimeUpdate(Message message) {
        MediaPlayTime msg = (MediaPlayTime) message;
        // Play time is forwarded only when the message's video id equals currentUrl; a push for
        // any other URL is dropped.
        if (currentUrl != null && currentUrl.equals(msg.getVideoId())) {
            sendEvent(new Event(ACTION_GET_PLAY_TIME), msg.getPlayTime());
        }
    }

    /**
     * Casts to MediaIdentify, so it is only called for notices that carry a video id. It returns
     * false while no transmission has set currentUrl.
     */
    private boolean isCurrentVideo(Message message) {
        MediaIdentify msg = (MediaIdentify) message;
        if (currentUrl != null && currentUrl.equals(msg.getVideoId())) {
            return true;
        }
        return false;
    }

    private void handleResult(Event event, Message message) {
        // Only these five actions report results. Replies to other requests, such as exit, URL
        // change or mode change, are consumed without any event once matched.
        if (event.equals(ACTION_AV_TRANSMISSION) || event.equals(ACTION_AV_PLAY) ||
                event.equals(ACTION_AV_STOP) || event.equals(ACTION_AV_PROGRESS_CHANGE) ||
                event.equals(ACTION_AV_CHANGE_VOLUME)) {
            BaseResponse response = (BaseResponse) message;
            // Result 1 is success, and -100 to -102 are passed on as a code. Any other value
            // becomes ACTION_AV_FAILED carrying the server's reason or, when that reason is empty,
            // the localized unknown-failure text.
            switch (response.getResultType()) {
                case 1:
                    handleSuccess(event);
                    break;
                case -102:
                case -101:
                case -100:
                    handleFailure(event, response.getResultType());
                    break;
                default:
                    if (TextUtils.isEmpty(response.getFailReason())) {
                        sendEvent(new Event(ACTION_AV_FAILED), MyApplication.getAppContext()
                                .getString(R.string.unknown_failure));
                    } else {
                        sendEvent(new Event(ACTION_AV_FAILED), response.getFailReason());
                    }
                    break;
            }
        }
    }

    private void handleSuccess(Event event) {
        // A successful transmission immediately sends play, which gets its own sequence and
        // pending entry, and then reports success. Success for stop and volume changes is not
        // reported.
        if (event.equals(ACTION_AV_TRANSMISSION)) {
            sendPlay(new Event(ACTION_AV_PLAY));
            sendEvent(event, SUCCESS_RESULT);
        } else if (event.equals(ACTION_AV_PLAY)) {
            sendEvent(event, SUCCESS_RESULT);
        } else if (event.equals(ACTION_AV_PROGRESS_CHANGE)) {
            sendEvent(event, SUCCESS_RESULT);
        }
    }

    /**
     * Failure is reported with its numeric code, e.g. ("failed", -101), for transmission, play and
     * progress. Failures for stop and volume are dropped.
     */
    private void handleFailure(Event event, int code) {
        if (event.equals(ACTION_AV_TRANSMISSION)) {
            sendEvent(event, FAILED_RESULT, code);
        } else if (event.equals(ACTION_AV_PLAY)) {
            sendEvent(event, FAILED_RESULT, code);
        } else if (event.equals(ACTION_AV_PROGRESS_CHANGE)) {
            sendEvent(event, FAILED_RESULT, code);
        }
    }

    private void sendProgress(Event event, Object... args) {
        MediaProgress msg = new MediaProgress();
        // args[0] must be a boxed Double; an Integer here fails the cast.
        msg.setProgress((Double) args[0]);
        sendMessage(event, (byte) 3, msg);
    }

    private void sendVolume(Event event, Object... args) {
        MediaVolumn msg = new MediaVolumn();
        // args[0] is the increment as an int, sent with command id 4.
        msg.setIncrement((int) args[0]);
        sendMessage(event, (byte) 4, msg);
    }

    private void sendPlay(Event event) {
        sendCommand(event, (byte) 7);
    }

    private void sendStop(Event event) {
        sendCommand(event, (byte) 6);
    }

    /**
     * Pending entries are cleared right after the exit is sent, including the exit's own entry, so
     * any later reply to an earlier request is logged as unknown.
     */
    private void sendExit(Event event) {
        sendCommand(event, (byte) 8);
        clearPending();
    }

    private void sendChangeUrl(Event event) {
        sendCommand(event, (byte) 14);
        clearPending();
    }

    private void sendChangeFunction(Event event) {
        sendCommand(event, (byte) 15);
        clearPending();
    }

    private void clearPending() {
        // pendingRequests is null after destroy().
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
    }

    /**
     * Commands without a payload use a bare Message, and sendMessage fills in its header fields.
     */
    private void sendCommand(Event event, byte messageType) {
        Message message = new Message();
        sendMessage(event, messageType, message);
    }

    /**
     * Stamps version 10 and command type 8 and takes a fresh sequence from CommandClient. The
     * pending entry is stored before send() so that a reply arriving at once can still be matched.
     */
    private void sendMessage(Event event, byte messageType, Message message) {
        message.setVersion((byte) 10);
        int sequence = CommandClient.getInstance().nextSequence();
        pendingRequests.put(sequence, event);
        message.setSequence(sequence);
        message.setCommandType((byte) 8);
        message.setCommandId(messageType);
        CommandClient.getInstance().send(message);
    }

    /**
     * Empties and drops the pending map, resets the audio manager and removes the cached media
     * server, then returns the shared static playback fields to their defaults.
     */
    @Override
    public void destroy() {
        if (pendingRequests != null) {
            pendingRequests.clear();
        }
        pendingRequests = null;
        SystemInfoUtils.resetAudioManager();
        CacheManager.getInstance().removeServer("AVActivity/server");
        avActive = false;
        lastPosition = 0;
        lastDuration = 0;
    }
}

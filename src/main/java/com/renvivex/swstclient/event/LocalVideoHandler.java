/*
 * Serves local video queries. ACTION_FIND_LOCAL_VIDEO loads videos through the VideoLibrary
 * singleton on the thread that delivered the event and sends the result under the same event. The
 * library's callback is re-sent as ACTION_RESULT_EMPTY. ACTION_GET_VIDEO_THUMBNAIL looks up a
 * thumbnail path for args[0] and answers only when that file exists, passing args[1] and args[2]
 * through.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.input.VideoLibrary;
import com.renvivex.swstclient.util.ThumbnailUtils;

import java.io.File;

public class LocalVideoHandler extends BaseActionHandler {
    /**
     * The prefix is the same one LocalAudioHandler and PhotoListHandler build their actions on.
     */
    private static final String ACTION_PREFIX = LocalVideoHandler.class.getName() + ".";

    public static final String ACTION_FIND_LOCAL_VIDEO = ACTION_PREFIX + "action_find_local_video";
    public static final String ACTION_GET_VIDEO_THUMBNAIL = ACTION_PREFIX + "action_get_video_thumbnail";
    public static final String ACTION_RESULT_EMPTY = ACTION_PREFIX + "action_result_empty";

    private VideoLibrary videoManager;

    public LocalVideoHandler(EventBus bus) {
        super(bus, ACTION_FIND_LOCAL_VIDEO, ACTION_GET_VIDEO_THUMBNAIL, ACTION_RESULT_EMPTY);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event != null && !(event.getAction() == null)) {
            if (event.equals(ACTION_FIND_LOCAL_VIDEO)) {
                findLocalVideos(event);
            } else if (event.equals(ACTION_GET_VIDEO_THUMBNAIL)) {
                // args[0] must be a String. When no path is found or the file does not exist, no
                // reply is sent at all.
                String url = ThumbnailUtils.getThumbnailPath((String) args[0]);
                if (url != null && new File(url).exists()) {
                    sendEvent(event, url, args[1], args[2]);
                }
            } else if (event.equals(ACTION_RESULT_EMPTY)) {
                // ACTION_RESULT_EMPTY reaches this handler through the callback below and is sent
                // on with its arguments unchanged.
                sendEvent(event, args);
            }
        }
    }

    private void findLocalVideos(final Event event) {
        videoManager = VideoLibrary.getInstance();

        sendEvent(event, videoManager.loadVideos(new ResultCallback() {

            @Override
            public void onResult(Object object) {
                sendEvent(new Event(ACTION_RESULT_EMPTY), object);
            }
        }));
    }

    @Override
    public void destroy() {
        // Only the library reference is dropped here.
        videoManager = null;
    }
}

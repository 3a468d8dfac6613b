/*
 * Loads album names and per-album photo lists on this handler's own HandlerThread.
 * ACTION_FIND_ALBUM_NAME_LIST loads the folders into albumNames and sends their display names back
 * under the same event. ACTION_FIND_PHOTO_LIST with an album index sends that album's items. Both
 * jobs run in order on one looper, so a photo request queued after an album request sees its
 * names. A photo request that runs before any album load gets an empty list. Folder refreshes
 * reported through the cache's callback go out as ACTION_REFRESH_PHOTO_LIST.
 */
package com.renvivex.swstclient.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.util.ImageFolderCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoListHandler extends BaseActionHandler {
    /**
     * what-codes that pick the job in handleMessage.
     */
    private static final int MSG_FIND_ALBUMS = 291;
    private static final int MSG_FIND_PHOTOS = 292;

    /**
     * The prefix is LocalVideoHandler's name, shared with that handler's actions.
     */
    private static final String ACTION_PREFIX = LocalVideoHandler.class.getName() + ".";

    public static final String ACTION_FIND_ALBUM_NAME_LIST = ACTION_PREFIX + "action_find_album_name_list";
    public static final String ACTION_FIND_PHOTO_LIST = ACTION_PREFIX + "action_find_photo_list";

    public static final String ACTION_REFRESH_PHOTO_LIST = ACTION_PREFIX + "action_refresh_photo_list";

    private Handler handler;
    /**
     * The thread name is only a label, built from FileUploadHandler's class string and this
     * instance's hash code.
     */
    private HandlerThread handlerThread = new HandlerThread(FileUploadHandler.class + "_" + hashCode());

    /**
     * Written by the album job and read by the photo job, both on the handler thread.
     */
    private List<String> albumNames;

    public PhotoListHandler(EventBus bus) {
        super(bus, ACTION_FIND_PHOTO_LIST, ACTION_FIND_ALBUM_NAME_LIST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FIND_ALBUMS:
                        albumNames = ImageFolderCache.getInstance().loadFolders(new ResultCallback() {

                            @Override
                            public void onResult(Object object) {
                                sendEvent(new Event(ACTION_REFRESH_PHOTO_LIST), new Object[]{ImageFolderCache.getInstance().getDisplayNames()});
                            }
                        });
                        // Passing an explicit Object[] to a varargs call uses it as the argument
                        // array itself, so listeners receive the display names as args[0].
                        sendEvent((Event) msg.obj, new Object[]{ImageFolderCache.getInstance().getDisplayNames()});
                        break;
                    case MSG_FIND_PHOTOS:
                        sendPhotoList((Event) msg.obj, msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // index 0 collects the photos of every album after the first one
    private void sendPhotoList(Event event, int index) {
        List result = new ArrayList<>();
        if (albumNames == null) {
            // Without albums loaded, an empty list is still sent with the index, so the caller
            // always gets a reply.
            sendEvent(event, result, index);
        } else {
            // Any index other than 0 must be below albumNames.size(). With albums [first, A, B],
            // index 0 sends A's and B's items together and index 2 sends only B's.
            if (index == 0) {
                for (int i = 1; i < albumNames.size(); i++) {
                    result.addAll(ImageFolderCache.getInstance().listItems(albumNames.get(i)));
                    // The sort runs after each album is added, so the final list is ordered by
                    // ModifiedDateComparator across all the merged albums.
                    Collections.sort(result, new ImageFolderCache.ModifiedDateComparator());
                }
            } else {
                result.addAll(ImageFolderCache.getInstance().listItems(albumNames.get(index)));
            }
            sendEvent(event, result, index);
        }
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event != null && !(event.getAction() == null)) {
            if (event.equals(ACTION_FIND_ALBUM_NAME_LIST)) {
                queueFindAlbums(event);
            } else if (event.equals(ACTION_FIND_PHOTO_LIST)) {
                // args[0] must be an Integer album index.
                queuePhotoList(event, (int) args[0]);
            }
        }
    }

    private void queueFindAlbums(Event event) {
        Message message = Message.obtain();
        message.what = MSG_FIND_ALBUMS;
        message.obj = event;
        // Queued jobs run one at a time in the order they were sent.
        handler.sendMessage(message);
    }

    private void queuePhotoList(Event event, int position) {
        Message message = Message.obtain();
        message.what = MSG_FIND_PHOTOS;
        message.arg1 = position;
        message.obj = event;
        handler.sendMessage(message);
    }

    @Override
    public void destroy() {
        // quit drops queued messages before albumNames is cleared, so no queued job starts on a
        // destroyed handler.
        handlerThread.quit();
        if (albumNames != null) {
            albumNames = null;
        }
        super.destroy();
    }
}

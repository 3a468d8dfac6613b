/*
 * Handles the single-file upload flow between bus events and the remote side. An ACTION_UPLOAD
 * event with a path, an open flag and an md5 makes that file the only item of a MediaServer kept
 * in CacheManager, starts the server and sends a command carrying the uri, port and file name.
 * ACTION_CANCEL sends a cancel command and empties the server. An ACTION_FAILED event carries a
 * protocol reply, which handleResponse turns into ACTION_SUCCESS, ACTION_ERROR, ACTION_SERVER_DENY
 * or ACTION_SERVER_ACCEPT events. Upload progress is posted on the global bus and comes back in as
 * ACTION_PROGRESS, which is passed on.
 */
package com.renvivex.swstclient.event;

import android.text.TextUtils;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.log.util.Logger;
import com.renvivex.easiair.protocol.BaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.file.FileUploadRequest;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.server.CacheManager;
import com.renvivex.swstclient.server.MediaServer;
import com.renvivex.swstclient.util.AddressUtils;
import com.renvivex.swstclient.util.MessageHelper;
import com.renvivex.swstclient.util.SystemInfoUtils;

import java.io.IOException;

public class FileUploadHandler extends BaseActionHandler {
    private static final String FILE_UPLOAD_TAG = "File upload";
    private static final String ACTION_PREFIX = FileUploadHandler.class.getName() + ".";

    public static final String ACTION_UPLOAD = ACTION_PREFIX + "action_upload";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action_cancel";

    public static final String ACTION_FAILED = ACTION_PREFIX + "action_failed";
    public static final String ACTION_PROGRESS = ACTION_PREFIX + "action_progress";
    public static final String ACTION_SUCCESS = ACTION_PREFIX + "action_success";
    public static final String ACTION_ERROR = ACTION_PREFIX + "action_error";

    public static final String ACTION_SERVER_DENY = ACTION_PREFIX + "action_server_deny";
    public static final String ACTION_SERVER_ACCEPT = ACTION_PREFIX + "action_server_accept";

    public static final int CODE_NONE = 0;
    public static final int CODE_OK = 1;
    /**
     * Key under which CacheManager holds this handler's server; destroy removes the server under
     * the same key.
     */
    private static final String SERVER_KEY = FileUploadHandler.class.getName() + "/server";

    private MediaServer fileServer;

    public FileUploadHandler(EventBus bus) {
        super(bus, ACTION_UPLOAD, ACTION_CANCEL, ACTION_FAILED, ACTION_PROGRESS, ACTION_SUCCESS, ACTION_ERROR, ACTION_SERVER_DENY, ACTION_SERVER_ACCEPT);
        // The server comes from CacheManager by key rather than being built here, so every use in
        // this class goes through that cached instance.
        fileServer = CacheManager.getInstance().getOrCreateServer(SERVER_KEY);
    }

    @Override
    public void onEvent(final Event event, Object... args) {
        // Events without an action are dropped before any args are read.
        if (event != null && !(event.getAction() == null)) {
            dispatchAction(event, args);
        }
    }

    private void dispatchAction(Event event, Object... args) {
        if (event.equals(ACTION_UPLOAD)) {
            FileUploadRequest request = new FileUploadRequest();

            // args[0] must be the absolute file path. A null uri means the server failed to start
            // and start() has already sent ACTION_ERROR, so no command goes out.
            String uri = startServer((String) args[0]);
            if (uri == null) {
                return;
            }

            request.setUri(uri);
            // The port is read only after startServer has started the server.
            request.setPort(fileServer.getPort());
            // The casts require args[1] to be an Integer and args[2] a String; a missing or
            // mistyped arg throws here.
            request.setOpen((int) args[1]);
            request.setMd5((String) args[2]);
            // Takes the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path
            // with no '/' is kept whole, since lastIndexOf returns -1 and the substring starts at
            // 0.
            String fileName = ((String) args[0]).substring(((String) args[0]).lastIndexOf('/') + 1);
            request.setName(fileName);

            MessageHelper.sendCommand(
                    (byte) 11,
                    (byte) 1,
                    request
            );
        } else if (event.equals(ACTION_CANCEL)) {
            MessageHelper.sendCommand(
                    (byte) 11,
                    (byte) 2
            );
            // The server is emptied only after the cancel command is sent, so the file stops being
            // served once the remote side has been told.
            fileServer.clear();
        } else if (event.equals(ACTION_FAILED)) {
            handleResponse((Message) args[0]);
        } else if (event.equals(ACTION_PROGRESS)) {
            // Progress events are re-sent with their arguments unchanged.
            sendEvent(event, args);
        }
    }

    /**
     * Replaces whatever the server held with this one file, sends its progress to the bus and
     * starts it. Returns the path without its first character, e.g. "/sdcard/x.png" becomes
     * "sdcard/x.png", which is sent as the uri, or null when the server could not be started.
     */
    private String startServer(String key) {
        fileServer.clear();
        // clear() comes first, so the server never serves more than the file of the latest upload.
        fileServer.addItem(key, key.substring(key.lastIndexOf('/') + 1), 4);

        fileServer.setProgressListener(new MediaServer.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is posted on the global bus, so it comes back through onEvent as
                // ACTION_PROGRESS and is sent on from there.
                EventBus.getInstance().post(new Event(ACTION_PROGRESS), progress);
            }
        });
        if (!start()) {
            return null;
        }
        Logger.debug(FILE_UPLOAD_TAG, "start server: " + AddressUtils.intToIp(SystemInfoUtils.getIpAddress2()) + ":" + fileServer.getPort() + key);
        return key.substring(1);
    }

    private boolean start() {
        try {
            fileServer.start();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(FILE_UPLOAD_TAG, "start server fail: " + e.getMessage());
            // Clearing here leaves no file registered on a server that never started.
            fileServer.clear();
            sendEvent(new Event(ACTION_ERROR), MyApplication.getAppContext().getString(R.string.unknown_failure));
            return false;
        }
    }

    private void handleResponse(Message message) {
        // The cast requires the reply to be a BaseResponse; any other Message type throws
        // ClassCastException.
        BaseResponse baseResponse = (BaseResponse) message;

        int resultType = baseResponse.getResultType();
        byte commandId = message.getCommandId();
        // Reply 101 ends the upload, so the server is cleared whether it succeeded or failed.
        // Reply 103 is the remote side's accept or deny, and the server is kept unless it denies.
        if (101 == commandId) {
            fileServer.clear();
            if (resultType == CODE_OK) {
                sendEvent(new Event(ACTION_SUCCESS));
            } else {
                Logger.error(FILE_UPLOAD_TAG, "upload fail: " + baseResponse.getFailReason());
                handleUploadFailure(resultType, baseResponse.getFailReason());
            }
        } else if (103 == commandId) {
            handleServerResponse(resultType, baseResponse.getFailReason());
        }
    }

    private void handleUploadFailure(int resultType, String reason) {
        switch (resultType) {
            // -105 sends the close_by_server text and -100 sends an error with no text. Any other
            // code sends the reply's own reason, or the unknown_failure text when the reason is
            // null or empty.
            case -105:
                sendEvent(new Event(ACTION_ERROR), MyApplication.getAppContext().getString(R.string.close_by_server));
                break;
            case -100:
                sendEvent(new Event(ACTION_ERROR));
                break;
            default:
                if (TextUtils.isEmpty(reason)) {
                    sendEvent(new Event(ACTION_ERROR), MyApplication.getAppContext().getString(R.string.unknown_failure));
                } else {
                    sendEvent(new Event(ACTION_ERROR), reason);
                }
                break;
        }
    }

    private void handleServerResponse(int resultType, String reason) {
        switch (resultType) {
            // A denial (-102) empties the server, since no upload will follow. A result of 1 only
            // reports acceptance, and other codes report an error as in handleUploadFailure.
            case -102:
                fileServer.clear();
                sendEvent(new Event(ACTION_SERVER_DENY));
                break;
            case 1:
                sendEvent(new Event(ACTION_SERVER_ACCEPT));
                break;
            default:
                if (TextUtils.isEmpty(reason)) {
                    sendEvent(new Event(ACTION_ERROR), MyApplication.getAppContext().getString(R.string.unknown_failure));
                } else {
                    sendEvent(new Event(ACTION_ERROR), reason);
                }
                break;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The cached server is removed and the field dropped, so this handler cannot start or
        // cancel uploads after destroy.
        CacheManager.getInstance().removeServer(SERVER_KEY);
        fileServer = null;
    }
}

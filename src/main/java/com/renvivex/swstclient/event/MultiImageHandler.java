/*
 * Bridges multi-image uploads between bus events and protocol commands in group 14. Request events
 * send a count query, a start command carrying one entry per image, or a cancel. Replies arrive as
 * ACTION_COMMAND with a protocol Message and are routed by command id: 101 gives the supported
 * count, 102 the start reply and 103 an upload reply, each sent out under a RESPONSE action. Other
 * ids are ignored.
 */
package com.renvivex.swstclient.event;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.image.ImageShowRequest;
import com.renvivex.easiair.protocol.image.MultiImageLoadResponse;
import com.renvivex.easiair.protocol.image.MultiImageRequest;
import com.renvivex.easiair.protocol.image.MultiImageSupportCount;
import com.renvivex.swstclient.model.TransferRecord;
import com.renvivex.swstclient.util.FileUtils;
import com.renvivex.swstclient.util.MessageHelper;

import java.io.File;
import java.util.List;

public class MultiImageHandler extends BaseActionHandler {
    private static final String ACTION_PREFIX = MultiImageHandler.class.getName() + ".";

    public static final String ACTION_COMMAND = ACTION_PREFIX + "action_command";
    public static final String ACTION_REQUEST_UPLOADABLE_SIZE = ACTION_PREFIX + "action_request_uploadable_size";
    public static final String ACTION_RESPONSE_UPLOADABLE_SIZE = ACTION_PREFIX + "action_response_uploadable_size";
    public static final String ACTION_REQUEST_START_UPLOAD = ACTION_PREFIX + "action_request_start_upload";
    public static final String ACTION_RESPONSE_START_UPLOAD = ACTION_PREFIX + "action_response_start_upload";
    public static final String ACTION_RESPONSE_UPLOAD = ACTION_PREFIX + "action_response_upload";
    public static final String ACTION_REQUEST_CANCEL_UPLOAD = ACTION_PREFIX + "action_request_cancel_upload";

    public MultiImageHandler(EventBus bus) {
        // Only ACTION_COMMAND and the three request actions are registered; the RESPONSE actions
        // are only sent out by this handler.
        super(bus, ACTION_COMMAND, ACTION_REQUEST_UPLOADABLE_SIZE, ACTION_REQUEST_START_UPLOAD, ACTION_REQUEST_CANCEL_UPLOAD);
    }

    @Override
    public void onEvent(Event event, Object... args) {
        if (event != null && !(event.getAction() == null)) {
            if (isAction(event, ACTION_COMMAND)) {
                dispatchResponse((Message) args[0]);
            } else if (isAction(event, ACTION_REQUEST_UPLOADABLE_SIZE)) {
                requestUploadableSize();
            } else if (isAction(event, ACTION_REQUEST_START_UPLOAD)) {
                // args[0] must be an Integer port and args[1] a List of TransferRecord; the list
                // cast is unchecked, so a wrong element type fails only when an element is used.
                sendStartUpload((int) args[0], (List<TransferRecord>) args[1]);
            } else if (isAction(event, ACTION_REQUEST_CANCEL_UPLOAD)) {
                stopUpload();
            }
        }
    }

    private void stopUpload() {
        MessageHelper.sendCommand(
                (byte) 14,
                (byte) 4
        );
    }

    private void sendStartUpload(int port, List<TransferRecord> list) {
        MultiImageRequest request = new MultiImageRequest();

        // The count always equals the array length. An empty list sends a count of 0 with an empty
        // array.
        request.setPictureCount(list.size());

        ImageShowRequest[] requests = new ImageShowRequest[list.size()];
        for (int i = 0; i < requests.length; i++) {
            ImageShowRequest request1 = new ImageShowRequest();
            request1.setPort(port);
            // The uri drops the first character, e.g. "/sdcard/p.jpg" gives "sdcard/p.jpg". The
            // md5 is then read from "/" plus that uri, so a url that doesn't start with '/' would
            // hash a different path than the one sent.
            String uri = list.get(i).getUrl().substring(1);
            request1.setUri(uri);
            // Every image in the request gets the same maximum zoom of 3.0.
            request1.setMaxZoomIn(3.0);
            request1.setMd5(FileUtils.getFileMd5(new File("/" + uri)));
            requests[i] = request1;
        }
        request.setPictures(requests);

        MessageHelper.sendCommand(
                (byte) 14,
                (byte) 2,
                request
        );
    }

    private void requestUploadableSize() {
        MessageHelper.sendCommand(
                (byte) 14,
                (byte) 1
        );
    }

    private void dispatchResponse(Message message) {
        switch (message.getCommandId()) {
            case 101:
                forwardUploadableSize(message);
                break;
            case 102:
                forwardStartUpload(message);
                break;
            case 103:
                forwardUpload(message);
                break;
            default:
                break;
        }
    }

    private void forwardStartUpload(Message message) {
        sendEvent(new Event(ACTION_RESPONSE_START_UPLOAD), message);
    }

    private void forwardUpload(Message message) {
        // The cast requires a 103 reply to be a MultiImageLoadResponse, otherwise it throws
        // ClassCastException.
        sendEvent(new Event(ACTION_RESPONSE_UPLOAD), (MultiImageLoadResponse) message);
    }

    private void forwardUploadableSize(Message message) {
        // Only the supported count is forwarded, not the reply itself; a 101 reply of another type
        // throws on the cast.
        sendEvent(new Event(ACTION_RESPONSE_UPLOADABLE_SIZE), ((MultiImageSupportCount) message).getSupportCount());
    }
}

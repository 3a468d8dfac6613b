/*
 * Connects the event bus to the image-display protocol. ACTION_PLAY, ACTION_SCALE and ACTION_EXIT
 * become outgoing commands in group 9. Server messages that arrive as ACTION_RECEIVE are sorted by
 * command id and re-posted as result events. The uri of the last played image is kept in imageId,
 * and both outgoing scale requests and the filter on incoming scale messages use it, so a play
 * must come before any scale in either direction. Failure results carry the sequence number and a
 * reason string, which comes from the server or from app resources.
 */
package com.renvivex.swstclient.event;

import android.text.TextUtils;

import com.renvivex.config.event.Event;
import com.renvivex.config.event.EventBus;
import com.renvivex.config.handler.BaseActionHandler;
import com.renvivex.easiair.protocol.BaseResponse;
import com.renvivex.easiair.protocol.CloseBaseResponse;
import com.renvivex.easiair.protocol.Message;
import com.renvivex.easiair.protocol.image.ImageLoadResponse;
import com.renvivex.easiair.protocol.image.ImageScaleBase;
import com.renvivex.easiair.protocol.image.ImageShowRequest;
import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.util.FileUtils;
import com.renvivex.swstclient.util.MessageHelper;

import java.io.File;

/**
 * @描述 图片展示的处理器
 */
public class ImageShowHandler extends BaseActionHandler {

    private static final String PREFIX = ImageShowHandler.class.getName() + ".";

    public static final String ACTION_PLAY = PREFIX + "action_play";
    public static final String ACTION_SCALE = PREFIX + "action_scale";
    public static final String ACTION_EXIT = PREFIX + "action_exit";
    public static final String ACTION_RECEIVE = PREFIX + "action_receive";
    public static final String ACTION_RESPONSE_FAILURE = PREFIX + "action_response_failure";
    public static final String ACTION_RESPONSE_OUT_OF_RANGE = PREFIX + "action_response_out_of_range";
    public static final String ACTION_SERVER_EXIT = PREFIX + "action_server_exit";
    public static final String ACTION_GET_UPLOAD_SUCCESS = PREFIX + "action_get_upload_success";
    public static final String ACTION_GET_UPLOAD_FAIL = PREFIX + "action_get_upload_fail";
    public static final String ACTION_GET_SERVER_SCALE = PREFIX + "action_get_server_scale";
    public static final String ACTION_SERVER_DENY = PREFIX + "action_server_deny";
    public static final String ACTION_RESPONSE_SUCCESS = PREFIX + "action_response_success";

    /**
     * Set only by ACTION_PLAY, to the played uri (args[1]); it stays null until the first play.
     */
    private String imageId;
    public static final int DEFAULT_CODE = 0;

    public ImageShowHandler(EventBus bus) {
        super(bus, ACTION_PLAY,
                ACTION_SCALE,
                ACTION_EXIT,
                ACTION_RECEIVE,
                ACTION_RESPONSE_FAILURE,
                ACTION_RESPONSE_OUT_OF_RANGE,
                ACTION_SERVER_EXIT,
                ACTION_GET_UPLOAD_SUCCESS,
                ACTION_GET_UPLOAD_FAIL,
                ACTION_GET_SERVER_SCALE,
                ACTION_SERVER_DENY,
                ACTION_RESPONSE_SUCCESS);
        
    }

    @Override
    public void onEvent(Event event, Object... params) {
        if (event == null || event.getAction() == null) {
            return;
        }

        dispatchAction(event, params);
    }

    private void dispatchAction(Event event, Object... args) {
        if (event.equals(ACTION_PLAY)) {
            // The uri doubles as the image id. The value returned by sendCommand is posted back on
            // the same ACTION_PLAY event, so the caller receives it as the only payload.
            imageId = (String) args[1];
            int ret = sendShowRequest(args);
            send(event, ret);
        } else if (event.equals(ACTION_SCALE)) {
            sendScale(args);
        } else if (event.equals(ACTION_EXIT)) {
            sendExit();
        } else if (event.equals(ACTION_RECEIVE)) {
            dispatchResponse((Message) args[0]);
        }
    }

    private void dispatchResponse(Message message) {
        // Command ids other than 101, 102, 103 and 104 fall to the default branch and are ignored.
        switch (message.getCommandId()) {
            // 图片加载结果
            case 103:
                onImageLoadResponse(message);
                break;
            // 图片播放结果
            case 101:
                onPlayResponse(message);
                break;
            // 服务端缩放
            case 104:
                onScaleResponse(message);
                break;
            // 服务端退出
            case 102:
                // The close type is the only payload, so a message with id 102 must be a
                // CloseBaseResponse or the cast throws ClassCastException.
                send(new Event(ACTION_SERVER_EXIT),
                        ((CloseBaseResponse) message).getType());
                break;
            default:
                break;
        }
    }

    private void onImageLoadResponse(Message message) {
        ImageLoadResponse response = (ImageLoadResponse) message;
        int resultType = response.getResultType();
        String imgId = response.getImageId();
        // The event starts as the success action and is switched only when resultType is not 1.
        // Both outcomes therefore carry the same payload in the same order: image id, fail reason,
        // sequence.
        Event event = new Event(ACTION_GET_UPLOAD_SUCCESS);
        String failReason = response.getFailReason();
        if (resultType != 1) {
            event.setAction(ACTION_GET_UPLOAD_FAIL);
        }
        send(event, imgId, failReason, response.getSequence());
    }

    private void onPlayResponse(Message message) {
        BaseResponse response = (BaseResponse) message;
        // Result 1 is success, and -101 and -102 map to events with no payload. Both -100 and
        // every other value post ACTION_RESPONSE_FAILURE as (sequence, reason). For -100 the
        // reason is the image_play_error string; for other values it is the server's reason,
        // replaced by unknown_failure when empty.
        switch (response.getResultType()) {
            case 1:
                send(new Event(ACTION_RESPONSE_SUCCESS));
                break;
            case -100:
                send(new Event(ACTION_RESPONSE_FAILURE),
                        response.getSequence(),
                        MyApplication.getAppContext().getString(R.string.image_play_error));
                break;
            case -101:
                send(new Event(ACTION_RESPONSE_OUT_OF_RANGE));
                break;
            case -102:
                send(new Event(ACTION_SERVER_DENY));
                break;
            default:
                String failReason = response.getFailReason();
                if (TextUtils.isEmpty(failReason)) {
                    failReason = MyApplication.getAppContext().getString(R.string.unknown_failure);
                    send(new Event(ACTION_RESPONSE_FAILURE),
                            response.getSequence(),
                            failReason);
                } else {
                    send(new Event(ACTION_RESPONSE_FAILURE),
                            response.getSequence(),
                            failReason);
                }
                break;
        }
    }

    private void onScaleResponse(Message message) {
        ImageScaleBase response = (ImageScaleBase) message;
        // Scale messages for any other image are dropped, and imageId must already have been set
        // by ACTION_PLAY for this comparison to run.
        if (imageId.equals(response.getImageId())) {
            send(new Event(ACTION_GET_SERVER_SCALE),
                    response.getCenterX(),
                    response.getCenterY(),
                    response.getScale());
        }
    }

    /**
     * The casts fix the argument order as (Integer, String, Integer, Double); a value of the wrong
     * type at any index throws ClassCastException. The MD5 is taken from "/" plus the uri, so uri
     * "sdcard/a.jpg" reads "/sdcard/a.jpg".
     */
    private int sendShowRequest(Object... args) {
        ImageShowRequest request = new ImageShowRequest();
        request.setPort((Integer) args[0]);//端口号
        request.setUri((String) args[1]);//uri
        request.setAnimation((Integer) args[2]);//动画
        request.setMaxZoomIn((Double) args[3]);//最大放大倍数
        request.setMd5(FileUtils.getFileMd5(new File("/" + args[1])));//md5校验
        return MessageHelper.sendCommand((byte) 9, (byte) 1, request);
    }

    /**
     * Expects three Doubles in the order centre x, centre y, scale; the image id is not passed in
     * but taken from the last ACTION_PLAY.
     */
    private void sendScale(Object... args) {
        ImageScaleBase request = new ImageScaleBase();
        request.setCenterX((Double) args[0]);
        request.setCenterY((Double) args[1]);
        request.setScale((Double) args[2]);
        request.setImageId(imageId);
        MessageHelper.sendCommand((byte) 9, (byte) 4, request);
    }

    private void sendExit() {
        MessageHelper.sendCommand((byte) 9, (byte) 2);
    }

}

/*
 * Java interface to the native whiteboard data stream. The constructor runs initDataStreamJNI, and
 * connecting, room linking, locking and sending raw bytes are native calls. IWhiteboardObserver,
 * given to setWhiteboardObserver, reports results and incoming data.
 */
package com.synevel.maxme.jnisdk;

/**
 * 自定义数据类
 */
public class WhiteboardJNI {

    private final static String TAG = "WhiteboardJNI";

    public WhiteboardJNI() {
        this.initDataStreamJNI();
    }

    public native int initDataStreamJNI();

    public interface IWhiteboardObserver {

        void onSyncDataSucceed(boolean clear);

        /**
         * Incoming byte payloads, here and in onBroadcast and onUnicast, come with the sender's id
         * as fromUser.
         */
        void onHistorySyncRequest(byte[] data, String fromUser);

        void onLockNotification(String uid);

        void onUnlockNotification(String uid);

        void onLockSucceed();

        void onUnlockSucceed();

        void onError(int error);

        void onBroadcast(byte[] data, String fromUser);

        void onUnicast(byte[] data, String fromUser);

        void onLinkUser2RoomSucceed();

        void onDisconnected(int reason);

        void onConnected();
    }

    public native void setWhiteboardObserver(IWhiteboardObserver callback);

    public native int requestHistorySync(String uid);

    public native int setUserId(String uid);

    public native int lock();

    public native int unlock();

    public native int linkUser2Room(String rid);

    /**
     * Sending takes raw bytes; unicast adds a target id in its to parameter.
     */
    public native int broadcast(byte[] data);

    public native int unicast(byte[] data, String to);

    public native int connectDataStream();

    public native int reconnectDataStream();

    public native int disconnectDataStream();
}

package com.synevel.maxme.sdk;

/**
 * Whiteboard data-channel API. Every int method returns an error code for the call itself, and the
 * outcome arrives later through IWhiteboardEventListener. Payloads are passed as raw bytes in both
 * directions, with the sending user's uid given alongside each received one. Register a listener
 * before connecting so that onConnected, onLinkToRoomSucceed and onError are not missed.
 */
public interface MaxWhiteboardService {

    /**
     * 白板回调接口
     */
    interface IWhiteboardEventListener {
        /**
         * 连接白板服务回调
         */
        void onConnected();

        /**
         * 断开白板服务回调
         */
        void onDisconnected();

        /**
         * 加锁回调
         *
         * @param uid 用户 ID
         */
        void onLock(String uid);

        /**
         * 解锁回调
         *
         * @param uid 用户 ID
         */
        void onUnLock(String uid);

        /**
         * 白板服务单播通知
         *
         * @param payload 请求原始数据
         * @param uid     请求发送者
         */
        void onUnicast(byte[] payload, String uid);

        /**
         * 白板服务广播通知
         *
         * @param payload 请求原始数据
         * @param uid     请求发送者
         */
        void onBroadcast(byte[] payload, String uid);

        /**
         * 历史数据同步请求通知
         *
         * @param payload 接收到的数据
         * @param uid     用户 ID
         */
        void onHistorySyncRequest(byte[] payload, String uid);

        /**
         * 连接房间成功
         */
        void onLinkToRoomSucceed();

        /**
         * 请求历史数据结果回调
         *
         * @param result 请求结果
         */
        void onReqHistorySyncSucceed(boolean result);

        /**
         * 异常回调
         *
         * @param code 错误码
         */
        void onError(int code);
    }

    /**
     * 设置消息监听回调
     *
     * @param listener 回调接口
     */
    void setOnWhiteboardEventListener(IWhiteboardEventListener listener);

    /**
     * 设置用户ID
     *
     * @param useid 用户ID
     */
    void setUserId(String useid);

    /**
     * 连接会议
     *
     * @param sessionID 会议id
     * @return 接口调用结果错误码
     */
    int linkToRoom(String sessionID);

    /**
     * 连接数据服务器
     *
     * @return 接口调用结果错误码
     */
    int connectDataStream();

    /**
     * 断开服务
     *
     * @return 接口调用结果错误码
     */
    int disconnectDataStream();

    /**
     * 重新连接服务
     *
     * @return 接口调用结果错误码
     */
    int reconnectDataStream();

    /**
     * 加锁
     *
     * @return 接口调用结果错误码
     */
    int lock();

    /**
     * 解锁
     *
     * @return 接口调用结果错误码
     */
    int unlock();

    /**
     * 广播数据
     *
     * @param payload 数据
     * @return 接口调用结果错误码
     */
    int broadcast(byte[] payload);

    /**
     * 单播数据
     *
     * @param payload 数据
     * @param uid     用户ID
     * @return 接口调用结果错误码
     */
    int unicastToUser(byte[] payload, String uid);

    /**
     * 请求数据同步
     *
     * @param uid 用户ID
     * @return 接口调用结果错误码
     */
    int requestHistorySync(String uid);

}

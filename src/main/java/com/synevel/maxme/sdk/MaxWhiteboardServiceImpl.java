/*
 * Wraps the native whiteboard engine behind MaxWhiteboardService. The constructor initializes the
 * media engine and registers one observer. The other methods forward to the native whiteboard and
 * return its result code, and observer callbacks log events and pass them to the listener when one
 * is set. lock() and unlock() turn asynchronous native requests into blocking calls: each sets
 * mUnlockPending, creates a one-shot latch, sends the request, waits up to TIMEOUT seconds and
 * returns mLockRet, which the callbacks fill in before counting the latch down. Both calls share
 * that latch and result field, and each new call replaces the latch.
 */
package com.synevel.maxme.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.synevel.logging.LogUtil;
import com.synevel.maxme.jnisdk.MediaEngineJNI;
import com.synevel.maxme.jnisdk.WhiteboardJNI;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MaxWhiteboardServiceImpl implements MaxWhiteboardService {

    private static final String TAG = "WhiteboardEngine";
    /**
     * May be null or replaced at any time; every observer callback checks it before forwarding, so
     * events that arrive while it is null are only logged.
     */
    private MaxWhiteboardService.IWhiteboardEventListener mWhiteboardEventListener;
    /**
     * Non-null only while lock() or unlock() is running. Callbacks copy it into a local first, so
     * a concurrent reset to null between their check and countDown() cannot cause a
     * NullPointerException.
     */
    private CountDownLatch mLatch;
    /**
     * True while the waiting call is unlock(), false while it is lock().
     */
    private volatile boolean mUnlockPending;
    /**
     * Carries the reply from a callback to the waiting caller. The callback writes it before
     * countDown(), and await() returning after that countDown makes the write visible to the
     * waiter. Callers reset it to UNKNOWN after reading.
     */
    private int mLockRet = -1;
    /**
     * Unit is seconds, as passed to await() in lock() and unlock().
     */
    private static final int TIMEOUT = 3; // 3s

    /**
     * Field initializers run before this body, so mWhiteboardObserver already exists when it is
     * registered, and callbacks reach this instance from that point on.
     */
    public MaxWhiteboardServiceImpl(Context context) {
        MediaEngineJNI.JNI_ENGINE.initMediaEngine(context);
        MediaEngineJNI.JNI_ENGINE.whiteboard().setWhiteboardObserver(mWhiteboardObserver);
    }

    @Override
    public void setOnWhiteboardEventListener(MaxWhiteboardService.IWhiteboardEventListener mWhiteboardEventListener) {
        LogUtil.debug(TAG, "set whiteboard listener");
        this.mWhiteboardEventListener = mWhiteboardEventListener;
    }

    @Override
    public int connectDataStream() {
        LogUtil.debug(TAG, "connect whiteboard service");
        return MediaEngineJNI.JNI_ENGINE.whiteboard().connectDataStream();
    }

    @Override
    public int reconnectDataStream() {
        LogUtil.debug(TAG, "reconnect whiteboard service");
        return MediaEngineJNI.JNI_ENGINE.whiteboard().reconnectDataStream();
    }

    @Override
    public int disconnectDataStream() {
        LogUtil.debug(TAG, "disconnect data stream");
        return MediaEngineJNI.JNI_ENGINE.whiteboard().disconnectDataStream();
    }

    @Override
    public void setUserId(String userId) {
        LogUtil.debug(TAG, "data stream set userId = " + userId);
        MediaEngineJNI.JNI_ENGINE.whiteboard().setUserId(userId);
    }

    @Override
    public int linkToRoom(String roomId) {
        LogUtil.debug(TAG, "data stream linkToRoom = " + roomId);
        // The observer's onLinkUser2RoomSucceed is passed to the listener as onLinkToRoomSucceed.
        return MediaEngineJNI.JNI_ENGINE.whiteboard().linkUser2Room(roomId);
    }

    @Override
    public int requestHistorySync(String param) {
        // Both null and "" become "", so the native call never receives null.
        if (TextUtils.isEmpty(param)) {
            param = "";
        }
        LogUtil.debug(TAG, "request history sync with param:" + param);
        return MediaEngineJNI.JNI_ENGINE.whiteboard().requestHistorySync(param);
    }

    /**
     * 向服务端申请独占白板数据生成权
     * 此方法为同步方式
     */
    @Override
    public int lock() {
        LogUtil.debug(TAG, "request lock");
        // Setting the flag before sending the request lets the success and failure callbacks tell
        // a lock reply from an unlock reply.
        mUnlockPending = false;
        // The latch exists before the native request is sent, so a reply that arrives during
        // lock() itself still counts it down, and await() then returns at once.
        mLatch = new CountDownLatch(1);
        // 执行lock请求操作
        int ret = MediaEngineJNI.JNI_ENGINE.whiteboard().lock();
        LogUtil.debug(TAG, "request lock ret = " + ret);
        // A synchronous rejection returns the native code directly. Clearing the latch makes any
        // later lock callback a no-op.
        if (ret != MaxErrorCode.OK.intValue()) {
            mLatch = null;
            return ret;
        }

        // 等待3秒钟，如果3秒钟还没得到结果则返回超时
        try {
            // After a timeout the latch is cleared, so a late reply is dropped.
            if (!mLatch.await(TIMEOUT, TimeUnit.SECONDS)) {
                mLatch = null;
                return MaxErrorCode.LOCK_TIMEOUT;
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait without a reply and keeps the interrupt flag set.
            LogUtil.error(TAG, "lock request interrupt" + e.getMessage());
            Thread.currentThread().interrupt();
            mLatch = null;
            return MaxErrorCode.LOCK_TIMEOUT;
        }

        // This holds OK from onLockSucceed or the LOCK_FAILED code from onError. For example,
        // LOCK_FAILED arrives, await() returns true, and that code is returned.
        ret = mLockRet;
        // 数据初始化
        mLockRet = MaxErrorCode.UNKNOWN;
        // Once this is null, late success or failure replies find no latch and change nothing.
        mLatch = null;
        return ret;
    }

    /**
     * 向服务端申请释放独占白板数据生成权
     */
    @Override
    public int unlock() {
        LogUtil.debug(TAG, "request unlock");
        // Uses the same handshake as lock() and shares its latch and result; only the unlock
        // success callback wakes it.
        mUnlockPending = true;
        mLatch = new CountDownLatch(1);
        // 执行unlock请求操作
        int ret = MediaEngineJNI.JNI_ENGINE.whiteboard().unlock();
        LogUtil.debug(TAG, "request unlock ret = " + ret);
        // As in lock(), a synchronous failure returns the native code at once and clears the
        // latch.
        if (ret != MaxErrorCode.OK.intValue()) {
            mLatch = null;
            return ret;
        }

        // 等待3秒钟，如果3秒钟还没得到结果则返回超时
        try {
            if (!mLatch.await(TIMEOUT, TimeUnit.SECONDS)) {
                mLatch = null;
                return MaxErrorCode.UNLOCK_TIMEOUT;
            }
        } catch (InterruptedException e) {
            LogUtil.error(TAG, "unlock request interrupt" + e.getMessage());
            Thread.currentThread().interrupt();
            mLatch = null;
            return MaxErrorCode.UNLOCK_TIMEOUT;
        }

        // This holds OK from onUnlockSucceed or the UNLOCK_FAILED code from onError.
        ret = mLockRet;
        // 数据初始化
        mLockRet = MaxErrorCode.UNKNOWN;
        mLatch = null;
        return ret;
    }

    @Override
    public int broadcast(byte[] bytes) {
        return MediaEngineJNI.JNI_ENGINE.whiteboard().broadcast(bytes);
    }

    @Override
    public int unicastToUser(byte[] bytes, String userId) {
        // A null array throws NullPointerException here, before the native call is made.
        LogUtil.debug(TAG, "unicast data to user:" + userId + " data size = " + bytes.length);
        return MediaEngineJNI.JNI_ENGINE.whiteboard().unicast(bytes, userId);
    }

    private WhiteboardJNI.IWhiteboardObserver mWhiteboardObserver = new WhiteboardJNI.IWhiteboardObserver() {
        @Override
        public void onConnected() {
            LogUtil.debug(TAG, "whiteboard service is connected");
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onConnected();
            }
        }

        @Override
        public void onDisconnected(int state) {
            LogUtil.debug(TAG, "whiteboard service is disconnected");
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onDisconnected();
            }
        }

        @Override
        public void onError(int i) {
            LogUtil.debug(TAG, "whiteboard service on error:" + i);
            // A lock failure wakes a waiting lock() and an unlock failure a waiting unlock(); both
            // are also forwarded to the listener as errors.
            if (i == MaxErrorCode.LOCK_FAILED.intValue() || i == MaxErrorCode.UNLOCK_FAILED.intValue()) {
                // 获取锁失败或释放锁失败时,阻塞的调用返回
                CountDownLatch latch = mLatch;
                // The reply must match the kind of call that is waiting. If lock() is waiting
                // (flag false) and LOCK_FAILED arrives, false == false, so lock() wakes with that
                // code. If UNLOCK_FAILED arrives instead, true == false, so it is ignored and
                // lock() waits for its own reply or the timeout.
                if (latch != null && (i == MaxErrorCode.UNLOCK_FAILED.intValue()) == mUnlockPending) {
                    mLockRet = i;
                    latch.countDown();
                }
            }
            // Errors reach the listener whether or not they woke a waiting call.
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onError(i);
            }
        }

        @Override
        public void onHistorySyncRequest(byte[] bytes, String userId) {
            LogUtil.debug(TAG, "receive history data sync from:" + userId);
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onHistorySyncRequest(bytes, userId);
            }
        }

        @Override
        public void onBroadcast(byte[] bytes, String userId) {
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onBroadcast(bytes, userId);
            }
        }

        @Override
        public void onUnicast(byte[] bytes, String userId) {
            LogUtil.debug(TAG, "receive unicast from:" + userId);
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onUnicast(bytes, userId);
            }
        }

        @Override
        public void onLinkUser2RoomSucceed() {
            LogUtil.debug(TAG, "on link user to room succeed .");
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onLinkToRoomSucceed();
            }
        }

        // The boolean is passed through unchanged as onReqHistorySyncSucceed.
        @Override
        public void onSyncDataSucceed(boolean success) {
            LogUtil.debug(TAG, "on sync data request succeed " + success);
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onReqHistorySyncSucceed(success);
            }
        }

        @Override
        public void onLockNotification(String userId) {
            LogUtil.debug(TAG, userId + " request lock");
            // The userId given by the native layer goes to the listener's onLock, and for unlock
            // notifications to onUnLock.
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onLock(userId);
            }
        }

        @Override
        public void onUnlockNotification(String userId) {
            LogUtil.debug(TAG, userId + " request unlock");
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onUnLock(userId);
            }
        }

        @Override
        public void onLockSucceed() {
            LogUtil.debug(TAG, "onLockSucceed ");
            // 获取锁成功,阻塞的调用返回
            CountDownLatch latch = mLatch;
            // A lock success that arrives while unlock() is waiting is ignored, so it cannot end
            // the unlock wait with OK.
            if (latch != null && !mUnlockPending) {
                // A lock success is never forwarded to the listener. It only wakes a blocked
                // lock(), and it is ignored when nothing is waiting.
                mLockRet = MaxErrorCode.OK;
                latch.countDown();
            }
        }

        @Override
        public void onUnlockSucceed() {
            LogUtil.debug(TAG, "onUnlockSucceed ");
            // 释放锁成功,阻塞的调用返回
            CountDownLatch latch = mLatch;
            // Like a lock success, an unlock success only wakes a waiting unlock() and is never
            // forwarded to the listener.
            if (latch != null && mUnlockPending) {
                mLockRet = MaxErrorCode.OK;
                latch.countDown();
            }
        }

    };

}

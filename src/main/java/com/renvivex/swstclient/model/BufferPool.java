/*
 * Hands out reusable FrameBuffer objects from one process-wide synchronized pool of up to 10,
 * creating a new buffer when the pool is empty. Callers obtain a buffer, fill it and return it
 * through recycleBuffer so later frames can reuse its array.
 */
package com.renvivex.swstclient.model;

import android.support.v4.util.Pools;

public class BufferPool {

    private static final int POOL_SIZE = 10;

    private static Pools.SynchronizedPool<FrameBuffer> pool =
            new Pools.SynchronizedPool<>(POOL_SIZE);

    private BufferPool() {}

    public synchronized static FrameBuffer obtainBuffer() {
        FrameBuffer buffer = pool.acquire();
        while (buffer == null) {
            pool.release(new FrameBuffer());
            buffer = pool.acquire();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    public synchronized static void recycleBuffer(FrameBuffer buffer) {
        pool.release(buffer);
    }

    public static void clear() {
        while (pool.acquire() != null) {
        }
    }
}

/*
 * Creates the threads for one named pool. Each thread is a PriorityThread that reads this
 * factory's poolName and priority when it starts, and each thread name ends with a per-factory
 * counter that starts at 0.
 */
package com.renvivex.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

    public static final int DEFAULT_PRIORITY = 3;
    private final AtomicInteger threadNumber = new AtomicInteger();
    final String poolName;
    final int priority;

    public PriorityThreadFactory(String namePostfix) {
        poolName = namePostfix;
        priority = DEFAULT_PRIORITY;
    }

    public PriorityThreadFactory(String namePostfix, int priority) {
        poolName = namePostfix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement keeps numbers unique under concurrent calls; for example, the first two
        // threads of pool "Io" are named PriorityThreadFactory-Io-0 and
        // PriorityThreadFactory-Io-1.
        return new PriorityThread(this, r, "PriorityThreadFactory-" + poolName + "-" + threadNumber.getAndIncrement());
    }

}

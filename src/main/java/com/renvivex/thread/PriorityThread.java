package com.renvivex.thread;

import android.os.Process;

class PriorityThread extends Thread {

    final PriorityThreadFactory factory;

    PriorityThread(PriorityThreadFactory factory, Runnable r, String name) {
        super(r, name);
        this.factory = factory;
    }

    // The core and helper pools get fixed priorities; other pools use the factory's priority.
    @Override
    public void run() {
        // The priority is set inside run() because Process.setThreadPriority(int) changes the
        // calling thread, which here is the new thread.
        if ("CorePoolExecutor".equals(factory.poolName)) {
            Process.setThreadPriority(-1);
        } else if ("HelperPoolExecutor".equals(factory.poolName)) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        } else {
            Process.setThreadPriority(factory.priority);
        }
        // The priority is set before the task starts, so the whole task runs at it.
        super.run();
    }
}

/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.BuglyStrategy (the init options), which no
 * registry serves under the names the app uses. Only the crash callback the app sets is kept.
 */
package com.tencent.bugly;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyStrategy {

    private CrashReport.CrashHandleCallback crashHandleCallback;

    public synchronized BuglyStrategy setCrashHandleCallback(CrashReport.CrashHandleCallback callback) {
        crashHandleCallback = callback;
        return this;
    }

    public synchronized CrashReport.CrashHandleCallback getCrashHandleCallback() {
        return crashHandleCallback;
    }
}

/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport, which no registry serves
 * under the names the app uses. Only the strategy and the crash callback the app uses; nothing is
 * uploaded.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import com.tencent.bugly.BuglyStrategy;

public class CrashReport {

    public static class UserStrategy extends BuglyStrategy {

        public UserStrategy(Context context) {
        }
    }

    /**
     * Called on the crashing thread by the capture Bugly.init installs.
     */
    public static class CrashHandleCallback {

        /**
         * Returns extra data to attach to the report; the base attaches none.
         */
        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                  String errorMessage, String errorStack) {
            return null;
        }
    }
}

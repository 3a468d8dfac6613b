/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.beta.upgrade.UpgradeStateListener, which no
 * registry serves under the names the app uses.
 */
package com.tencent.bugly.beta.upgrade;

public interface UpgradeStateListener {
    void onUpgradeSuccess(boolean isManual);

    void onUpgradeFailed(boolean isManual);

    void onUpgrading(boolean isManual);

    void onDownloadCompleted(boolean isManual);

    void onUpgradeNoVersion(boolean isManual);
}

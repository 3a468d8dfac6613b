/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.beta.upgrade.UpgradeListener, which no registry
 * serves under the names the app uses.
 */
package com.tencent.bugly.beta.upgrade;

import com.tencent.bugly.beta.UpgradeInfo;

public interface UpgradeListener {
    /**
     * upgradeInfo is null when there is no new version.
     */
    void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean isManual, boolean isSilence);
}

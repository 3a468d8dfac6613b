/*
 * Stand-in for Tencent Bugly's com.tencent.bugly.beta.UpgradeInfo (an upgrade strategy's
 * details), which no registry serves under the names the app uses. Only the fields the app reads.
 */
package com.tencent.bugly.beta;

public class UpgradeInfo {
    public String versionName;
    public String newFeature;
    public long fileSize;
    public String apkMd5;
}

/*
 * Value holder with no getters, filled once by its constructor; SplashActivity builds one and
 * passes it straight to GsonUtil.toJson, so its fields matter only as serialised output.
 */
package com.wellebex.stockwinner.lzqh.lzrBean;

public class AppVersionInfo {
    private String platform;
    private String currentVersion;
    private String currentReleaseTime;
    private int currentVersionNum;
    private String username;

    public AppVersionInfo(String platform, String currentVersion, String currentReleaseTime, int currentVersionNum, String username) {
        this.platform = platform;
        this.currentVersion = currentVersion;
        this.currentReleaseTime = currentReleaseTime;
        this.currentVersionNum = currentVersionNum;
        this.username = username;
    }
}

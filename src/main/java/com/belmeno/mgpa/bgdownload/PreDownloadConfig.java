package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.util.DownloadUtil;

/**
 * The settings of one pre-download, as the controlling app starts it. The speed limit is in KB/s, 0 for none.
 */
public class PreDownloadConfig {
    private final boolean canMobileNet;
    private final String appId;
    private long limitedSpeed;
    private final String token;
    private CtrlRole ctrlRole;
    private final boolean autoResumeByWiFi;

    public PreDownloadConfig(boolean canMobileNet, String appId, long limitedSpeed, String token, CtrlRole ctrlRole,
                             boolean autoResumeByWiFi) {
        this.canMobileNet = canMobileNet;
        this.appId = appId;
        this.limitedSpeed = limitedSpeed;
        this.token = token;
        this.ctrlRole = ctrlRole;
        this.autoResumeByWiFi = autoResumeByWiFi;
    }

    public boolean isCanMobileNet() {
        return canMobileNet;
    }

    public String getAppId() {
        return appId;
    }

    public long getLimitedSpeed() {
        return limitedSpeed;
    }

    public void setLimitedSpeed(long limitedSpeed) {
        this.limitedSpeed = limitedSpeed;
    }

    public String getToken() {
        return token;
    }

    public CtrlRole getCtrlRole() {
        return ctrlRole;
    }

    public void setCtrlRole(CtrlRole ctrlRole) {
        this.ctrlRole = ctrlRole;
    }

    public boolean isAutoResumeByWiFi() {
        return autoResumeByWiFi;
    }

    public String getDownloadPath() {
        return DownloadUtil.getDownloadPath();
    }
}

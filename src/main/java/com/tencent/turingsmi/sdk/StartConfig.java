/*
 * Holds the settings for one sampling run as a fluent Builder. Callers get a Builder from build(),
 * chain setters that each return the same Builder, and pass the Builder itself to the start call,
 * which reads the values back through the getters; no built StartConfig object is ever produced.
 * Defaults are training data usage, a single gesture type, a maximum duration of 10000 and
 * isNeedPstn set to true. All other fields stay null or zero until they are set.
 */
package com.tencent.turingsmi.sdk;

import android.app.Activity;
import android.view.View;

/**
 * 开始采样传入的配置。
 */
public class StartConfig {
    /**
     * Private so StartConfig itself is never created; only its Builder carries state.
     */
    private StartConfig() {
    }

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private IClientProvider mClientProvider;
        private DataUsageType mDataUsageType = DataUsageType.DATA_USAGE_TYPE_TRAIN;
        private GestureType mGestureType = GestureType.GESTURETYPE_SINGLE;
        /**
         * Default maximum duration; setMaxDuration keeps this value unless it is given a positive
         * number.
         */
        private long mMaxDuration = 10000L;
        private Activity mMonitorActivity;
        private ITuringTouchWrapper mMonitorTouchWrapper;
        private View mMonitorView;
        /**
         * Scene code, zero when never set; it is copied unchanged into the UploadConfig built for
         * each valid sample.
         */
        private int mScenes;
        /**
         * TuringSMIService.start refuses a builder whose unique id is null or empty, so this must
         * be set before starting.
         */
        private String mUniqueId;
        private boolean isNeedPstn = true;


        private Builder() {
        }

        public IClientProvider getClientProvider() {
            return mClientProvider;
        }

        public DataUsageType getDataUsageType() {
            return mDataUsageType;
        }

        public GestureType getGestureType() {
            return mGestureType;
        }

        public long getMaxDuration() {
            return mMaxDuration;
        }

        public Activity getMonitorActivity() {
            return mMonitorActivity;
        }

        public ITuringTouchWrapper getMonitorTouchWrapper() {
            return mMonitorTouchWrapper;
        }

        public View getMonitorView() {
            return mMonitorView;
        }

        public int getScenes() {
            return mScenes;
        }

        public String getUniqueId() {
            return mUniqueId;
        }


        public boolean isNeedPstn() {
            return isNeedPstn;
        }

        public Builder setClientProvider(IClientProvider clientProvider) {
            mClientProvider = clientProvider;
            return this;
        }

        public Builder setDataUsageType(DataUsageType dataUsageType) {
            mDataUsageType = dataUsageType;
            return this;
        }


        public Builder setGestureType(GestureType gestureType) {
            mGestureType = gestureType;
            return this;
        }

        /**
         * 最大采样时长须大于0，否则忽略
         */
        public Builder setMaxDuration(long maxDuration) {
            // Zero or negative values are dropped silently: setMaxDuration(0) leaves 10000 in
            // place, while setMaxDuration(5000) replaces it.
            if (maxDuration <= 0) {
                return this;
            }
            mMaxDuration = maxDuration;
            return this;
        }

        public Builder setMonitorActivity(Activity monitorActivity) {
            mMonitorActivity = monitorActivity;
            return this;
        }

        public Builder setMonitorTouchWrapper(ITuringTouchWrapper monitorTouchWrapper) {
            mMonitorTouchWrapper = monitorTouchWrapper;
            return this;
        }

        public Builder setMonitorView(View monitorView) {
            mMonitorView = monitorView;
            return this;
        }


        public Builder setNeedPstn(boolean isNeedPstn) {
            this.isNeedPstn = isNeedPstn;
            return this;
        }

        public Builder setScenes(int scenes) {
            mScenes = scenes;
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            mUniqueId = uniqueId;
            return this;
        }

    }
}

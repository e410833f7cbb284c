package com.tencent.turingsmi.sdk;

import com.tencent.turing.DataReq;
import com.tencent.turing.ProtoMessage;

/**
 * 上传传入的配置：一个样本，或按场景上传缓存的样本。
 */
public class UploadConfig {
    private UploadConfig() {
    }

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private String mUniqueId;
        private int mScenes;
        private DataUsageType mDataUsageType = DataUsageType.DATA_USAGE_TYPE_TRAIN;
        private GestureType mGestureType = GestureType.GESTURETYPE_SINGLE;
        private DataReq mDataReq;
        private boolean mIsCache;

        private Builder() {
        }

        public String getUniqueId() {
            return mUniqueId;
        }

        public int getScenes() {
            return mScenes;
        }

        public DataUsageType getDataUsageType() {
            return mDataUsageType;
        }

        public GestureType getGestureType() {
            return mGestureType;
        }

        public ProtoMessage getDataReq() {
            return mDataReq;
        }

        public boolean isIsCache() {
            return mIsCache;
        }

        public Builder setUniqueId(String uniqueId) {
            mUniqueId = uniqueId;
            return this;
        }

        public Builder setScenes(int scenes) {
            mScenes = scenes;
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

        public Builder setDataReq(DataReq dataReq) {
            mDataReq = dataReq;
            return this;
        }

        /**
         * Whether a sample that fails to upload is kept for a later upload.
         */
        public Builder setIsCache(boolean isCache) {
            mIsCache = isCache;
            return this;
        }
    }
}

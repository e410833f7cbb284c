/*
 * Holds the info provider and TuringSMIConfig that TuringSMIImpl reads for its per-run and daily
 * sample limits. Builder.build rejects a missing config, while the info provider may stay null.
 */
package com.tencent.turingsmi.sdk;

/**
 * 用来构建图灵盾构的engine job对象.
 */
public class TuringSMIJob {
    private Builder mBuilder;

    /**
     * The job keeps a reference to the Builder rather than copying its fields, so later setter
     * calls on the same Builder also change the built job.
     */
    private TuringSMIJob(Builder builder) {
        mBuilder = builder;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public ITuringInfoProvider getTInfoProvider() {
        if (getBuilder() != null) {
            return getBuilder().mITuringInfoProvider;
        }
        return null;
    }

    public TuringSMIConfig getTSConfig() {
        if (getBuilder() != null) {
            return getBuilder().mTsConfig;
        }
        return null;
    }

    public static final class Builder {
        private ITuringInfoProvider mITuringInfoProvider;
        private TuringSMIConfig mTsConfig;

        public TuringSMIJob build() {
            // A null config throws IllegalArgumentException, so getTSConfig on a newly built job
            // returns non-null.
            if (this.mTsConfig == null) {
                throw new IllegalArgumentException("You're trying to build a TuringSMIJob with no TuringShieldConfigs, this is not allowed.");
            }
            return new TuringSMIJob(this);
        }

        public Builder setITuringInfoProvider(ITuringInfoProvider iTuringInfoProvider) {
            this.mITuringInfoProvider = iTuringInfoProvider;
            return this;
        }

        public Builder setTuringSMIConfig(TuringSMIConfig turingShieldConfig) {
            this.mTsConfig = turingShieldConfig;
            return this;
        }
    }
}

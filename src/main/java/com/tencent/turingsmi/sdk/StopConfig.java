package com.tencent.turingsmi.sdk;

/**
 * 停止采样传入的配置。
 */
public class StopConfig {
    private StopConfig() {
    }

    public static Builder build() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }
    }
}

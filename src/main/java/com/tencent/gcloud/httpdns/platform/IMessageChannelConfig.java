package com.tencent.gcloud.httpdns.platform;

/**
 * Where Platform sends messages: the JNI class for Cocos, Unreal and the base platform, the game
 * object for Unity.
 */
public interface IMessageChannelConfig {
    Class<?> getJniClass();

    String getUnityGameObjectName();
}

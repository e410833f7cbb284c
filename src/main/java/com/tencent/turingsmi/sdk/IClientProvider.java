package com.tencent.turingsmi.sdk;

/**
 * Supplied by the game with a sampling start.
 */
public interface IClientProvider {
}

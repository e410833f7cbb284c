package com.tencent.turingsmi.sdk;

/**
 * Supplied by the game with the engine job.
 */
public interface ITuringInfoProvider {
}

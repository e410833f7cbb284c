package com.tencent.turing;

/**
 * A store of session slots.
 */
public interface SessionStore {
}

package com.sdk.platform.core.callback;

import com.sdk.platform.api.Opcode;

/**
 * Single generic result channel carrying an Opcode, an untyped payload and a message; both
 * sub-interfaces build on it.
 */
public interface BaseCallback {

    /**
     * common data callback
     *
     * @param code    return code record
     * @param message message
     */
    void callback(Opcode code, Object data, String message);


}

package com.pelronix.embedded;

/**
 * Window transform events that native code reports for a view.
 */
public enum EPxTransformType {
    EPxTransformMove,
    EPxTransformResize
}

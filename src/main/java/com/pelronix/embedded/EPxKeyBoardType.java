package com.pelronix.embedded;

/**
 * Keyboard asked for by native code, in the order of PxInputSystem.EPxInputKeyBoard_*.
 */
public enum EPxKeyBoardType {
    EPxKeyBoardDefault,
    EPxKeyBoardNumber,
    EPxKeyBoardPassword
}

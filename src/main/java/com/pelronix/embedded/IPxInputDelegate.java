package com.pelronix.embedded;

/**
 * Replaces the built-in hidden editor of PxInputSystem with the game's own input.
 */
public interface IPxInputDelegate {
    boolean OnActivateInput(EPxKeyBoardType keyBoardType, String text, String placeHolder, IPxInputTextListener listener);

    boolean OnDeactivateInput();
}

package com.pelronix.embedded;

public interface IPxInputTextListener {
    void OnInputText(String text, boolean complete, boolean from, boolean cancel);
}

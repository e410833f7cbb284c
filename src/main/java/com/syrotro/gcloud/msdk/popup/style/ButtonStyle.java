package com.syrotro.gcloud.msdk.popup.style;

/**
 * One button of a popup: its role and its text.
 */
public class ButtonStyle {
    public enum ButtonType {
        POSITIVE,
        NEGATIVE
    }

    public ButtonType buttonType;
    public String text;

    ButtonStyle(ButtonType buttonType, String text) {
        this.buttonType = buttonType;
        this.text = text;
    }
}

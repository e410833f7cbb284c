package com.syrotro.gcloud.msdk.popup;

/**
 * The answer of a popup, or of a run of popups, to the caller of MSDKPopup.showDialog(s).
 */
public interface IMSDKPopupWindowCallback {

    enum Action {
        ERROR,
        CANCEL,
        COMMIT,
        SKIP;

        /**
         * The action a popup page names in its prompt, matched by name in any case; ERROR for any
         * other text.
         */
        public static Action valueOfString(String action) {
            for (Action value : values()) {
                if (value.name().equalsIgnoreCase(action)) {
                    return value;
                }
            }
            return ERROR;
        }
    }

    void onComplete(Action action, String message);
}

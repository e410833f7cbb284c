package com.pelronix.entrylite;

/**
 * The "cmd" values of the json messages between the entry (E) and the openplatform sdk (S).
 */
enum ECommand {
    S2E_SDK_INITIALIZED(0),
    S2E_SEND_RESPONSE(1),
    S2E_PERFORM_ENTRY_ACTION(2),
    E2S_EXEC_URL(3),
    E2S_ENTRY_ACTION_CALLBACK(4),
    INVALID(-1);

    private final int value;

    ECommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ECommand fromValue(int value) {
        for (ECommand cmd : ECommand.values()) {
            if (cmd.getValue() == value) {
                return cmd;
            }
        }

        return INVALID;
    }
}

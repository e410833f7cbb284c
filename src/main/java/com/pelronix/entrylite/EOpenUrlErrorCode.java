package com.pelronix.entrylite;

// returned by PxEntryLite.OpenUrl in place of a request id, which is 1 or more
enum EOpenUrlErrorCode {
    NOT_IN_MAIN_THREAD(-1),
    ACTIVITY_NOT_SET(-2),
    EMBED_STARTUP_FAILED(-3),
    GAMELET_STARTUP_FAILED(-4);

    private final int value;

    EOpenUrlErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

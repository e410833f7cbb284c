package com.tencent.turing;

import com.tencent.turingsmi.sdk.GestureType;

/**
 * The command pair a sample of each gesture type is uploaded under.
 */
public final class GestureCmd {
    public static final int CMD_UPLOAD = 6101;

    private GestureCmd() {
    }

    public static int getMainCmd(GestureType type) {
        return CMD_UPLOAD;
    }

    public static int getSubCmd(GestureType type) {
        return type.ordinal() + 1;
    }
}

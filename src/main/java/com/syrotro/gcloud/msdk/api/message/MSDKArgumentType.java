package com.syrotro.gcloud.msdk.api.message;

/**
 * Type codes of message arguments and return values.
 */
public enum MSDKArgumentType {
    MSDKArgumentType_UNDEFINE(0),
    MSDKArgumentType_VOID(1),
    MSDKArgumentType_OBJECT(2);

    public final int id;

    MSDKArgumentType(int id) {
        this.id = id;
    }

    /**
     * An unknown code gives MSDKArgumentType_UNDEFINE.
     */
    public static MSDKArgumentType valueOf(int id) {
        for (MSDKArgumentType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return MSDKArgumentType_UNDEFINE;
    }
}

package com.belmeno.mgpa.vendor;

/**
 * The vendor bridges, by the names the cloud's vendor list uses.
 */
public enum VendorBridgeType {
    NONE("none"),
    OPPO("oppo"),
    OPPO_COSA("oppo_cosa"),
    SAMSUNG_COMMON("samsung"),
    SAMSUNG_INTERNATIONAL("samsung2"),
    XIAOMI("xiaomi"),
    HUAWEI("huawei"),
    KOGHUAWEI("koghuawei"),
    VIVO_SOCKET("vivo_socket"),
    SOCKET("socket"),
    KOGSOCKET("kogsocket"),
    STANDARD_BINDER_V1("standard_binder_v1"),
    STANDARD_BINDER_V2("standard_binder_v2"),
    TGPABINDER_COMMON("tgpabinder_common"),
    TGPABINDER_INTERNATIONAL("tgpabinder_international");

    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The type of that name, ignoring case; NONE for an unknown name.
     */
    public static VendorBridgeType getTypeByStr(String name) {
        for (VendorBridgeType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}

package com.belmeno.mgpa.vendor.bridge;

import com.belmeno.mgpa.vendor.VendorBridgeType;

/**
 * Huawei's game service has no client in this bundle: the bridge is never available and hands the
 * check on to the next one.
 */
public class HuaweiVendorBridge extends BaseVendorBridge {

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.HUAWEI;
    }

    public enum MessageType {
        STRATEGY_SUPPORT(1);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

package com.belmeno.mgpa.report;

import com.belmeno.mgpa.bridge.VendorDataBridge;

import java.util.HashMap;

/**
 * Reports of the vendor link, sent once the vendor bridges have all been checked.
 */
public class ReportManager {
    public static void flush() {
        HashMap<String, String> data = new HashMap<>();
        data.put("vendor", VendorDataBridge.getVendorType().getName());
        data.put("connected", String.valueOf(VendorDataBridge.isConnected()));
        Reporter.report("VendorConnect", data);
    }
}

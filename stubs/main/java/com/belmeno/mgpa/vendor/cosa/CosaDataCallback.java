// Stand-in for the data callback of a phone maker's Cosa client: each call carries one JSON text.
package com.belmeno.mgpa.vendor.cosa;

public interface CosaDataCallback {
    void onCallback(String json);
}

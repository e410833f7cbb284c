package com.sdk.channel;

public final class R {
    private R() {
    }
}

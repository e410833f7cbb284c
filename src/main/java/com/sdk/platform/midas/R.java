package com.sdk.platform.midas;

public final class R {
    private R() {
    }
}

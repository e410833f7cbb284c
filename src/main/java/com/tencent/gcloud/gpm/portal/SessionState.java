package com.tencent.gcloud.gpm.portal;

import java.util.UUID;

/**
 * The ids of one run of the game: the session id and the universal session id shared by the
 * modules (and set as CrashSight's trace id).
 */
public class SessionState {
    private final String mSessionId = UUID.randomUUID().toString();
    private final String mUniversalSessionId = UUID.randomUUID().toString();

    public String getSessionId() {
        return mSessionId;
    }

    public String getUniversalSessionId() {
        return mUniversalSessionId;
    }
}

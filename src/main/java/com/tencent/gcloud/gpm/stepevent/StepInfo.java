package com.tencent.gcloud.gpm.stepevent;

/**
 * One step event, or (isLinked) a request to link the events of eventCategory to the session.
 */
public class StepInfo {
    public String eventCategory;
    public int stepId;
    public int stepStatus;
    public int stepCode;
    public String stepMsg;
    public String extDefinedKey;
    public long stepTime;
    public long stepSpanTime;
    public int stepRandom;
    public int networkType;
    public String sessionId;
    public String uniqueSessionId;
    public String linkedSessionId;
    public boolean isLinked;
}

package com.belmeno.tgpatask.transceivertool.model;

/**
 * One UDP packet of a probe: the ms its send took and the ms its reply took to come, the round
 * trip in ms and the reply text, or null when no reply came.
 */
public class NetworkData {
    public boolean mResult = false;
    public long mSendTime = 0;
    public long mRecvTime = 0;
    public int mRTT = -1;
    public String mRawContent = null;
}

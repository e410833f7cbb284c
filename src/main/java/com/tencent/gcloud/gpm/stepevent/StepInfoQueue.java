package com.tencent.gcloud.gpm.stepevent;

import java.util.Deque;
import java.util.LinkedList;

// Step event container shared between producer threads and the processing thread.
public class StepInfoQueue {
    private Deque<StepInfo> mStepInfoQueue;

    public StepInfoQueue() {
        mStepInfoQueue = new LinkedList<StepInfo>();
    }

    /**
     * Takes from the head while pushStepInfo appends at the tail, so events come out in the order
     * they were pushed. Returns null when the queue is empty.
     */
    public StepInfo consumeStepEvent() {
        StepInfo stepInfo = null;
        synchronized (this) {
            if(!mStepInfoQueue.isEmpty()) {
                stepInfo = mStepInfoQueue.removeFirst();
            }
            else {
                stepInfo = null;
            }
        }
        return stepInfo;
    }

    /**
     * A null event is rejected with false and is not queued.
     */
    public boolean pushStepInfo(StepInfo stepInfo) {
        boolean ret = false;
        synchronized (this) {
            if(stepInfo != null) {
                mStepInfoQueue.add(stepInfo);
                ret = true;
            }
        }
        return ret;
    }
}

package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.gcloud.gpm.portal.SessionState;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 * Queues step events for the processing thread, which it starts, one permit per event.
 */
public class StepEventPortal {
    private final StepInfoQueue mQueue = new StepInfoQueue();
    private final Semaphore mSemaphore = new Semaphore(0);
    private final Random mRandom = new Random();
    /**
     * The time of each category's last step, for the span of its next one.
     */
    private final Map<String, Long> mLastStepTime = new HashMap<>();

    public StepEventPortal(Context context, SessionState sessionState) {
        new StepEventProcessor(mQueue, mSemaphore, context, sessionState).startProcess();
    }

    public void linkSession(String eventCategory) {
        StepInfo stepInfo = new StepInfo();
        stepInfo.eventCategory = eventCategory;
        stepInfo.isLinked = true;
        push(stepInfo);
    }

    /**
     * stepSpanTime is the time in ms since the category's previous step, 0 for its first.
     */
    public void postStepEvent(String eventCategory, int stepId, int stepStatus, int stepCode, String stepMsg, String extDefinedKey) {
        StepInfo stepInfo = new StepInfo();
        stepInfo.eventCategory = eventCategory;
        stepInfo.stepId = stepId;
        stepInfo.stepStatus = stepStatus;
        stepInfo.stepCode = stepCode;
        stepInfo.stepMsg = stepMsg;
        stepInfo.extDefinedKey = extDefinedKey;
        stepInfo.stepTime = System.currentTimeMillis();
        synchronized (mLastStepTime) {
            Long last = mLastStepTime.put(eventCategory, stepInfo.stepTime);
            stepInfo.stepSpanTime = last != null ? stepInfo.stepTime - last : 0;
        }
        stepInfo.stepRandom = mRandom.nextInt();
        push(stepInfo);
    }

    private void push(StepInfo stepInfo) {
        if (mQueue.pushStepInfo(stepInfo)) {
            mSemaphore.release();
        }
    }
}

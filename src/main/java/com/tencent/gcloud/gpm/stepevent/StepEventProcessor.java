/*
 * Runs a worker thread that drains step events, where each semaphore permit lets run() pop at most
 * one StepInfo from the shared queue. An event flagged isLinked is only a marker and is never
 * sent; it records its category, so every later event of that category is stamped with the current
 * universal session id as its linked id. Other events get network type and session ids filled in
 * and go to the native sender.
 */
package com.tencent.gcloud.gpm.stepevent;

import android.content.Context;

import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class StepEventProcessor implements Runnable {
    private StepInfoQueue mStepEventQueue;
    private Semaphore mProcessSemaphore;
    private Context mContext = null;
    /**
     * Categories named by link markers, where only the keys are read; it is never cleared, so a
     * category stays linked for this processor's lifetime.
     */
    private Map<String, Boolean> mLinkSessionMap = new HashMap<>();
    private SessionState mSessionState;


    public StepEventProcessor(
            StepInfoQueue stepEventQueue, Semaphore processSemaphore,
            Context context, SessionState sessionState) {
        mContext = context;
        mProcessSemaphore = processSemaphore;
        mStepEventQueue = stepEventQueue;
        mSessionState = sessionState;
    }

    @Override
    public void run() {
        while(true) {
            try {
                // Blocks until a permit is free; an interrupt ends the loop and with it the
                // thread.
                mProcessSemaphore.acquire();
            } catch (InterruptedException e) {
                GPMLogger.e("Semaphone acquire failed");
                return;
            }
            StepInfo stepInfo = mStepEventQueue.consumeStepEvent();
            // A permit that finds the queue empty is simply used up, and the loop waits for the
            // next permit.
            if(stepInfo == null) {
                continue;
            }
            if (stepInfo.isLinked) {
                GPMLogger.i("Link session: " + stepInfo.eventCategory);
                if (stepInfo.eventCategory != null && !mLinkSessionMap.containsKey(stepInfo.eventCategory)) {
                    mLinkSessionMap.put(stepInfo.eventCategory, true);
                }
                continue;
            }

            // A null category is never stored as a key, so such an event is sent unlinked.
            fillStepEvent(stepInfo, mLinkSessionMap.containsKey(stepInfo.eventCategory));
            // send stepInfo
            try {
                GPMNativeHelper.packetAndSendByTDM(stepInfo.eventCategory, stepInfo.stepId, stepInfo.stepStatus, stepInfo.stepCode, stepInfo.stepMsg, stepInfo.networkType, stepInfo.stepTime, (int) stepInfo.stepSpanTime,
                         stepInfo.stepRandom, stepInfo.sessionId, stepInfo.uniqueSessionId, stepInfo.linkedSessionId, stepInfo.extDefinedKey);
            } catch (Exception e) {
                String msg = "StepEvent error: " + e.getMessage();
                GPMLogger.e(msg);
            }
        }
    }

    public void startProcess() {
        Thread  processThread = new Thread(this);
        processThread.setName("APM-StepEvent Processing Thread");
        processThread.start();
    }

    private void fillStepEvent(StepInfo stepInfo, boolean isLink) {
        // Session ids are read when the event is processed, not when it was queued, so an event
        // queued before a session change carries the new ids.
        stepInfo.networkType = mContext != null ? NetworkUtil.getNetworkState(mContext).getLeft() : 0;
        stepInfo.sessionId = mSessionState.getSessionId();
        stepInfo.uniqueSessionId = mSessionState.getUniversalSessionId();
        if (isLink) {
            GPMLogger.i("Linked Session");
            stepInfo.linkedSessionId = mSessionState.getUniversalSessionId();
            stepInfo.isLinked = true;
        }
    }
}

package com.tencent.turingsmi.sdk;

/**
 * Implemented by the game: decides what happens to each sample and hears upload results.
 */
public interface IDataCallBack {
    /**
     * @param valid whether a valid sample was collected
     * @return for a valid sample, true uploads it now and false caches it; for an invalid one, true
     * uploads the pending crash and statistics records
     */
    boolean onDataCallBack(boolean valid);

    void onUploadResult(UploadResult result);
}

package com.sdk.platform.core.function;

/**
 * Callers should check available() before calling open().
 */
public interface SurveyFun {

    /**
     * is survey available
     *
     * @return available
     */
    boolean available();

    /**
     * open inner web
     */
    void open();

}

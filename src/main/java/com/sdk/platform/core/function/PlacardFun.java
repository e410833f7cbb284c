package com.sdk.platform.core.function;

public interface PlacardFun {

    /**
     * Preference key holding the MD5 of the last opened placard.
     */
    String PLACARD_MD5 = "PLACARD_MD5";


    /**
     * is placard ready
     *
     * @return status
     */
    boolean available();

    /**
     * placard updated
     *
     * @return updated or not
     */
    boolean updated();

    /**
     * open placard
     */
    void open();

}

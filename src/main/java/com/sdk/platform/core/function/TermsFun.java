package com.sdk.platform.core.function;

public interface TermsFun {

    /**
     * Code that openTerms treats as the privacy main panel instead of a web page.
     */
    String MAIN_PANEL = "MAIN_PANEL";

    /**
     * open protocol in a web page
     *
     * @param code code
     */
    void openTerms(String code);

}

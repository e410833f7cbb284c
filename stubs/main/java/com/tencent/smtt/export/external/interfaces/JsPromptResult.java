// Stand-in for the X5 web view SDK's JsPromptResult: the page's prompt, answered through the system one.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult {
    void confirm();

    void confirm(String result);
}

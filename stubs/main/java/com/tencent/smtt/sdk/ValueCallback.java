// Stand-in for the X5 web view SDK's ValueCallback: the system android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}

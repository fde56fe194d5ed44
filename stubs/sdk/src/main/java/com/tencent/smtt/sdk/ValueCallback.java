// Stand-in for Tencent X5's ValueCallback (the same as the system WebView's).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}

// Stand-in for Play services' client internals: the one fragment of an activity that keeps its
// lifecycle callbacks by tag.
package com.google.android.gms.common.api.internal;

public interface LifecycleFragment {
    <T extends LifecycleCallback> T getCallbackOrNull(String tag, Class<T> callbackClass);

    void addCallback(String tag, LifecycleCallback callback);
}

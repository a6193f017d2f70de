// Stand-in for Play services' client internals: a callback that follows an activity's lifecycle
// through the activity's one LifecycleFragment (field a).
package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class LifecycleCallback {
    private static final String FRAGMENT_TAG = "LifecycleFragmentImpl";
    private static final Map<Activity, WeakReference<LifecycleFragmentImpl>> fragments = new WeakHashMap<>();

    protected final LifecycleFragment a;

    protected LifecycleCallback(LifecycleFragment fragment) {
        this.a = fragment;
    }

    // The activity's one fragment, added on first use
    public static LifecycleFragment getFragment(Activity activity) {
        synchronized (fragments) {
            WeakReference<LifecycleFragmentImpl> ref = fragments.get(activity);
            LifecycleFragmentImpl fragment = ref == null ? null : ref.get();
            if (fragment == null) {
                // Always uses the platform fragment manager, unlike Play services, which uses a
                // support-library fragment when the activity is a FragmentActivity.
                FragmentManager manager = activity.getFragmentManager();
                fragment = (LifecycleFragmentImpl) manager.findFragmentByTag(FRAGMENT_TAG);
                if (fragment == null) {
                    fragment = new LifecycleFragmentImpl();
                    manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
                }
                fragments.put(activity, new WeakReference<>(fragment));
            }
            return fragment;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }
}

// Stand-in for Play services' client internals: a headless fragment that keeps its callbacks in a
// LifecycleDispatcher and feeds it the activity's lifecycle.
package com.google.android.gms.common.api.internal;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import app.connection.LifecycleDispatcher;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class LifecycleFragmentImpl extends Fragment implements LifecycleFragment {
    private final LifecycleDispatcher dispatcher = new LifecycleDispatcher();

    @Override
    public <T extends LifecycleCallback> T getCallbackOrNull(String tag, Class<T> callbackClass) {
        return callbackClass.cast(dispatcher.getCallback(tag, callbackClass));
    }

    @Override
    public void addCallback(String tag, LifecycleCallback callback) {
        dispatcher.addCallback(tag, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher.dispatchCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatcher.dispatchStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatcher.dispatchResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatcher.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatcher.dispatchSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatcher.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatcher.dispatchDestroy();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
        dispatcher.dispatchDump(prefix, fd, writer, args);
    }
}

// Stand-in for Play's in-app update library (app-store service). There is no store here: it answers
// that no update is available, and only a test's own call to setStoreUpdate reports another state.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
    public static final int INSTALLED = 4;
    public static final String ACTION_UPDATE = "com.google.android.play.core.appupdate.UPDATE";

    private static int updateAvailability = UPDATE_NOT_AVAILABLE;
    private static int installStatus = 0;
    private static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    // Test input: the store's answer from now on; registered listeners hear the new install status
    public static void setStoreUpdate(int availability, int status) {
        updateAvailability = availability;
        installStatus = status;
        for (InstallStateUpdatedListener listener : listeners) {
            listener.onStateUpdate(new InstallState(status));
        }
    }

    /**
     * Completes at once, unlike the library's asynchronous store query.
     */
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
        source.setResult(new AppUpdateInfo(updateAvailability, installStatus));
        return source.getTask();
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    // Installs the downloaded update
    public Task<Void> completeUpdate() {
        // Only marks the update installed and notifies listeners, while Play's library has the
        // store install it and restart the app.
        setStoreUpdate(UPDATE_NOT_AVAILABLE, INSTALLED);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    // Starts the store's update screen for a result
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(type)) {
            return false;
        }
        // Launches an activity for this action, where Play's library starts the store's intent
        // sender.
        activity.startActivityForResult(new Intent(ACTION_UPDATE).putExtra("update_type", type), requestCode);
        return true;
    }
}

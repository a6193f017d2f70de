// Stand-in for Play's in-app update library (app-store service): told of install status changes.
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}

// Stand-in for Play's in-app update library (app-store service): what the store knows of an update.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    public AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public int installStatus() {
        return installStatus;
    }

    // Flexible (0) and immediate (1) updates are both allowed while one is available
    public boolean isUpdateTypeAllowed(int type) {
        return updateAvailability == AppUpdateManager.UPDATE_AVAILABLE && (type == 0 || type == 1);
    }
}

// Stand-in for Play's in-app update library (app-store service).
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    /**
     * The context is ignored in this stub.
     */
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}

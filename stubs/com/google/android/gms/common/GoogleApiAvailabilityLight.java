// Stand-in for Play services' base library: Play services are available when their package is
// installed; availability errors are shown as one notification of the app's.
package com.google.android.gms.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailabilityLight {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    public static final int AVAILABILITY_NOTIFICATION_ID = 39789;

    public int isGooglePlayServicesAvailable(Context context) {
        // Only checks that the package is installed; Play services also reports installs that are
        // outdated, disabled or invalid.
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public void cancelAvailabilityErrorNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(AVAILABILITY_NOTIFICATION_ID);
        }
    }
}

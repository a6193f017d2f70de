// Stand-in for Play services' base library: the outcome of a connection attempt.
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final ConnectionResult RESULT_SUCCESS = new ConnectionResult(SUCCESS);

    private final int errorCode;
    /**
     * Stored but never exposed, unlike Play services, whose class offers getResolution and
     * hasResolution.
     */
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode) {
        this(errorCode, null);
    }

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

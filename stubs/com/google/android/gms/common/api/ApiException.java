// Stand-in for Play services' base library: a call that failed with a Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        // The message is the code alone; Play services adds a colon and the status message.
        super(status.getStatusCode() + "");
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}

// Stand-in for Play services' base library: Play services need a repair by the user.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    /**
     * Takes only a message, unlike Play services, which also takes a status code and a repair
     * intent.
     */
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}

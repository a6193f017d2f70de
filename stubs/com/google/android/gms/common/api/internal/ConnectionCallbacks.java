// Stand-in for Play services' client internals: told when a connection is suspended.
package com.google.android.gms.common.api.internal;

public interface ConnectionCallbacks {
    void onConnectionSuspended(int cause);
}

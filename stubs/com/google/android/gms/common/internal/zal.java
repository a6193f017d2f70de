// Stand-in for Play services' client internals: whether a client may connect.
package com.google.android.gms.common.internal;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;

public class zal {
    private final GoogleApiAvailabilityLight availability;

    public zal(GoogleApiAvailabilityLight availability) {
        this.availability = availability;
    }

    // 0 when the client may connect, else the availability error code
    public int zaa(Context context, Api.Client client) {
        return client.requiresGooglePlayServices() ? availability.isGooglePlayServicesAvailable(context) : 0;
    }
}

// Stand-in for Play services' client internals: the key a connection is registered under.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;

public final class ApiKey {
    public final Api api;

    public ApiKey(Api api) {
        this.api = api;
    }
}

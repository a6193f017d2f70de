// Stand-in for Play services' client internals: the connected step of a client.
package com.google.android.gms.common.api.internal;

public class zaag implements zaba {
    private final ApiClient client;

    public zaag(ApiClient client) {
        this.client = client;
    }

    public ApiClient b() {
        return client;
    }
}

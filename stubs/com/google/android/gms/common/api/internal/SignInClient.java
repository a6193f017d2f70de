// Stand-in for Play services' client internals: the sign-in client connected beside the APIs.
package com.google.android.gms.common.api.internal;

public class SignInClient {
    public boolean connected;

    public void zad() {
        connected = true;
    }
}

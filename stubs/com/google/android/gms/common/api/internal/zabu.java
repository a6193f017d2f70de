// Stand-in for Play services' client internals: a client's connection callbacks.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface zabu {
    void zaa(Bundle connectionHint);

    void zab(ConnectionResult result);

    void zac(int cause, boolean fromService);
}

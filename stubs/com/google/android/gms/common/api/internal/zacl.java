// Stand-in for Play services' client internals: an API connection's failure, suspension and
// sign-in reports.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public interface zacl {
    void zaa(ConnectionResult result);

    void zab(int cause);

    void zac(IAccountAccessor accountAccessor, Set scopes);
}

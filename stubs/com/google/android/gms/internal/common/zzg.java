// Stand-in for Play services' internals: a Handler on a Looper.
package com.google.android.gms.internal.common;

import android.os.Handler;
import android.os.Looper;

public class zzg extends Handler {
    public zzg(Looper looper) {
        super(looper);
    }
}

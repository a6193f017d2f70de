// Stand-in for Play services' client internals: one step of a client's connection (connecting,
// connected); a queued report runs only while its client is still in the step it was queued for.
package com.google.android.gms.common.api.internal;

public interface zaba {
}

// Stand-in for Play services' base library: gives a signed-in client its account.
package com.google.android.gms.common.internal;

/**
 * Declares no getAccount method, unlike Play services.
 */
public interface IAccountAccessor {
}

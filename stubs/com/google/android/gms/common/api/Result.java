// Stand-in for Google Play Services' sign-in (no Google server here): the result of a call.
package com.google.android.gms.common.api;

/**
 * Declares no getStatus(), unlike the Result of Play Services.
 */
public interface Result {
}

// Stand-in for Play Services' "services can be repaired by the user" exception (declared by the
// advertising-id call, which the stand-in never fails).
package com.google.android.gms.common;

/**
 * No status code or intent, unlike the library's exception.
 */
public class GooglePlayServicesRepairableException extends Exception {
}

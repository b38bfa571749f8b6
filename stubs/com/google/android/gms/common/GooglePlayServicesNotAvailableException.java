// Stand-in for Play Services' "services not available" exception (declared by the advertising-id
// call, which the stand-in never fails).
package com.google.android.gms.common;

/**
 * No errorCode field, unlike the library's exception.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}

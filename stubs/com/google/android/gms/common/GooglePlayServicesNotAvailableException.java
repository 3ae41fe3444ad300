// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: what the stand-in
// AdvertisingIdClient throws, Google Play services being missing here.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}

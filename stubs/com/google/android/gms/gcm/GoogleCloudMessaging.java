// Stand-in for Google Play services' GoogleCloudMessaging: Google Play services are not available
// here, so register always fails with an IOException and no registration id is given.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void close() {
    }
}

// Stand-in for the engine runtime's holder of the app's signed-in Play Games client.
package com.clickteam.special;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public class CTGoogleApiClient {
    private static GoogleApiClient client;
    private static Bundle connectionHint;

    /** The app signed in: its client, and the hint it connected with (either may be null). */
    public static void set(GoogleApiClient signedIn, Bundle hint) {
        client = signedIn;
        connectionHint = hint;
    }

    public static GoogleApiClient getInstance() {
        return client;
    }

    public static Bundle getBundle() {
        return connectionHint;
    }
}

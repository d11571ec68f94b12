// Stand-in for the Google Places SDK's Places entry point. The Places service cannot be reached
// here; the SDK is set up with its key, and a client can be made only after that.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    /** Every caller drops the client, so none is made; the SDK must be set up first. */
    public static void createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
    }
}

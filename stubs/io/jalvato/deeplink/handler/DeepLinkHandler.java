package io.jalvato.deeplink.handler;

import android.util.Log;

/**
 * Stand-in for the deep-link SDK's handler (the SDK is not served): keeps the decoded deferred
 * link from the install referrer, so it can be read once the app opens.
 */
public final class DeepLinkHandler {
    private static volatile String deferredLink;

    public static void handleReferrer(String referrer) {
        deferredLink = referrer;
        Log.d("JalvaTo", "Deferred deep link: " + referrer);
    }

    public static String getDeferredLink() {
        return deferredLink;
    }
}

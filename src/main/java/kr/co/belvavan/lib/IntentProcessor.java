package kr.co.belvavan.lib;

import android.content.Context;
import android.content.Intent;

/** Handles what a landing intent carries besides its target: the tap is reported to the server. */
public final class IntentProcessor {

    public static void process(Context context, Intent intent) {
        // Intents without a REF_TYPE extra are ignored by track.
        ReferTracker.track(context, intent);
    }
}

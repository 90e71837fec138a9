package kr.co.belvavan.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import kr.co.belvavan.lib.util.ImageDownloader;
import kr.co.belvavan.lib.util.url.UrlBuilder;

/**
 * Reports a tap or an event to the campaign server: GET /track with the intent's REF_* extras
 * (REF_TYPE, REF_ID, REF_VALUE_...) as parameters. Nothing is done with the answer.
 */
public final class ReferTracker {

    public static void track(Context context, Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Only intents that carry REF_TYPE are reported; a null intent or missing extras do
        // nothing.
        if (extras == null || !extras.containsKey("REF_TYPE")) {
            return;
        }

        UrlBuilder builder = new UrlBuilder(context)
                .addParameter("packageName", context.getApplicationContext().getPackageName());
        for (String key : extras.keySet()) {
            // Other extras and null values are not sent; values are sent as their String.valueOf
            // text.
            if (key.startsWith("REF_") && extras.get(key) != null) {
                builder.addParameter(key, String.valueOf(extras.get(key)));
            }
        }

        // Replies and errors are dropped, and a failed report is not retried.
        StringRequest request = new StringRequest(Request.Method.GET, builder.build("/track"), response -> {
        }, error -> {
        });
        // Not cached, so every report reaches the server.
        request.setShouldCache(false);
        ImageDownloader.getInstance(context).getRequestQueue().add(request);
    }
}

/*
 * Three unrelated callbacks share this class, and each casts the wrapped object to the type it
 * needs. As a network callback it reads a deferred deep link response and checks that some
 * installed activity can open the link. It then logs a campaign event with the ad parameters,
 * saves the link and timestamp in private preferences and sends a broadcast. As a JSON writer
 * callback it writes a params object holding the wrapped string, and as a factory it builds a g_2
 * from the wrapped object's application.
 */
package app.measurement;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.google.android.gms.ads.internal.overlay.p_2;
import com.google.android.gms.ads.internal.util.client.h_2;
import com.google.android.gms.ads.internal.util.client.zzl;
import com.google.android.gms.internal.consent_sdk.g_2;
import com.google.android.gms.internal.consent_sdk.ua;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeferredDeepLinkCallback implements NetworkResponseCallback, h_2, ua {

    public final Object wrapped;

    public DeferredDeepLinkCallback(Object obj) {
        this.wrapped = obj;
    }

    @Override
    public void onResponse(int statusCode, Throwable error, byte[] body) {
        AppMeasurementHost appMeasurementHost = (AppMeasurementHost) this.wrapped;
        HostLogger hostLogger = appMeasurementHost.logger;
        // Only 200, 204 and 304 count as success. For example, status 500 logs a warning and
        // returns before the retrieved flag is set.
        if (statusCode != 200 && statusCode != 204 && statusCode != 304) {
            AppMeasurementHost.requireInitialized(hostLogger);
            hostLogger.warning.logTwo(statusCode, "Network Request for Deferred Deep Link failed. response, exception", error);
            return;
        }
        // A success status that arrives with an exception skips the body and falls through to the
        // failure warning at the end.
        if (error == null) {
            AppMeasurementHost.requireComponent(appMeasurementHost.persistedState);
            // The flag is set before the body is checked, so an empty response or an empty link
            // still marks the deep link as retrieved.
            appMeasurementHost.persistedState.deepLinkRetrieved.set(true);
            if (body == null || body.length == 0) {
                AppMeasurementHost.requireInitialized(hostLogger);
                hostLogger.debug.log("Deferred Deep Link response empty.");
                return;
            }
            // Decodes the body with the platform default charset.
            String str = new String(body);
            try {
                JSONObject jSONObject = new JSONObject(str);
                String deepLink = jSONObject.optString("deeplink", "");
                if (TextUtils.isEmpty(deepLink)) {
                    AppMeasurementHost.requireInitialized(hostLogger);
                    hostLogger.debug.log("Deferred Deep Link is empty.");
                    return;
                }
                String gclid = jSONObject.optString("gclid", "");
                String gbraid = jSONObject.optString("gbraid", "");
                String adSource = jSONObject.optString("gad_source", "");
                // A missing timestamp becomes 0.0, and missing strings become empty.
                double timestamp = jSONObject.optDouble("timestamp", 0.0d);
                Bundle bundle = new Bundle();
                HostComponent component = appMeasurementHost.deepLinkComponent;
                AppMeasurementHost.requireComponent(component);
                AppMeasurementHost componentHost = (AppMeasurementHost) component.host;
                if (!TextUtils.isEmpty(deepLink)) {
                    Context context = componentHost.context;
                    // The link passes only when at least one activity can handle a VIEW intent for
                    // it. Otherwise the warning below is logged with the raw gclid, gbraid and
                    // link.
                    List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse(deepLink)), 0);
                    if (activities != null && !activities.isEmpty()) {
                        if (!TextUtils.isEmpty(gbraid)) {
                            bundle.putString("gbraid", gbraid);
                        }
                        if (!TextUtils.isEmpty(adSource)) {
                            bundle.putString("gad_source", adSource);
                        }
                        // gclid is always added, even when empty, while gbraid and gad_source are
                        // added only when non-empty.
                        bundle.putString("gclid", gclid);
                        bundle.putString("_cis", "ddp");
                        // The campaign event is logged before anything is saved, so it is recorded
                        // even if the commit below fails.
                        appMeasurementHost.events.logEvent("auto", bundle, "_cmp");
                        if (!TextUtils.isEmpty(deepLink)) {
                            try {
                                SharedPreferences.Editor edit = context.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE).edit();
                                edit.putString("deeplink", deepLink);
                                // The double is stored by its raw bits so it can be read back unchanged.
                                edit.putLong("timestamp", Double.doubleToRawLongBits(timestamp));
                                // commit writes synchronously. If it reports failure, no broadcast
                                // is sent and nothing is logged.
                                if (!edit.commit()) {
                                    return;
                                }
                            } catch (RuntimeException e) {
                                HostLogger componentLogger = ((AppMeasurementHost) component.host).logger;
                                AppMeasurementHost.requireInitialized(componentLogger);
                                componentLogger.error.logOne(e, "Failed to persist Deferred Deep Link. exception");
                                return;
                            }
                            Intent intent = new Intent("android.google.analytics.action.DEEPLINK_ACTION");
                            Context broadcastContext = componentHost.context;
                            // Below API 34 a plain broadcast is sent. From API 34 on, it is sent
                            // with options built from basic BroadcastOptions.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                broadcastContext.sendBroadcast(intent);
                                return;
                            }
                            BroadcastSender.send(broadcastContext, intent, BroadcastOptionsBundler.toBundle(BroadcastOptionsConfigurer.configure(BroadcastCompat.makeBasicBroadcastOptions())));
                            return;
                        }
                        return;
                    }
                }
                AppMeasurementHost.requireInitialized(hostLogger);
                hostLogger.warning.logThree("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deepLink);
                return;
            } catch (JSONException e) {
                AppMeasurementHost.requireInitialized(hostLogger);
                hostLogger.error.logOne(e, "Failed to parse the Deferred Deep Link response. exception");
                return;
            }
        }
        AppMeasurementHost.requireInitialized(hostLogger);
        hostLogger.warning.logTwo(statusCode, "Network Request for Deferred Deep Link failed. response, exception", error);
    }

    @Override
    public void b(JsonWriter jsonWriter) throws IOException {
        int clientState = zzl.zza;
        jsonWriter.name("params").beginObject();
        String str = (String) this.wrapped;
        if (str != null) {
            jsonWriter.name("error_description").value(str);
        }
        jsonWriter.endObject();
    }

    @Override
    public Object zzb() {
        // Needs the wrapped object to be a p_2 whose r field holds an Application, or the casts
        // throw ClassCastException.
        Application application = (Application) ((p_2) this.wrapped).r;
        return new g_2(application);
    }
}

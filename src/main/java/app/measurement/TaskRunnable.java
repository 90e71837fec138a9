/*
 * Runs one of four jobs picked by kind. Kind 0 merges the given default event parameters into the
 * stored defaults, checks names, types, values and count, then saves the result and passes it to
 * the service client. Kind 1 registers a receiver for connectivity changes, and kind 2 passes two
 * callbacks to a consent request. Any other kind notifies a completion listener while holding the
 * notifier's lock.
 */
package app.measurement;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.android.gms.ads.nonagon.signalgeneration.g_2;
import com.google.android.gms.internal.ads.kj1;
import com.google.android.gms.internal.ads.li1;
import com.google.android.gms.internal.consent_sdk.n_2;
import com.google.android.gms.internal.consent_sdk.p_2;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import tasks.CompletedTask;
import tasks.CompletionNotifier;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Fixes kind 3, storing the task as the target and the notifier as the argument.
     */
    public TaskRunnable(final CompletionNotifier notifier, final CompletedTask task) {
        this.kind = 3;
        this.target = task;
        this.argument = notifier;
    }

    public TaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Bundle params = (Bundle) argument;
                EventDispatcher dispatcher = (EventDispatcher) target;
                EventErrorCallback errorCallback = dispatcher.errorCallback;
                // An empty bundle skips the merge and is stored as is, replacing the current
                // defaults.
                if (!params.isEmpty()) {
                    final AppMeasurementHost host = (AppMeasurementHost) dispatcher.host;
                    final MeasurementPrefs prefs = host.preferences;
                    final BundleUtils storage = host.utils;
                    final HostComponent config = host.config;
                    final HostLogger log = host.logger;
                    AppMeasurementHost.checkInitialized(prefs);
                    Bundle storageValues = prefs.defaultEventParameters.get();
                    // Works on a copy of the stored defaults, so keys not named in params are kept
                    // and new values overwrite old ones.
                    Bundle value = new Bundle(storageValues);
                    for (String key : params.keySet()) {
                        final Object paramValue = params.get(key);
                        // Only null, String, Long and Double values are accepted; any other type
                        // is logged and skipped.
                        if (paramValue == null || paramValue instanceof String || paramValue instanceof Long || paramValue instanceof Double) {
                            if(BundleUtils.isInvalidParameterName(key)){
                                AppMeasurementHost.checkActive(log);
                                log.notice.logArg(key, "Invalid default event parameter name. Name");
                                continue;
                            }
                            // A null value deletes the key, so passing {"a": null} removes a from
                            // the saved defaults.
                            if (paramValue == null) {
                                value.remove(key);
                                continue;
                            }
                            AppMeasurementHost.checkInitialized(storage);
                            config.getClass();
                            // Values that fail the check are dropped without their own log line
                            // here.
                            if (storage.checkValue("param", key, 500, paramValue)) {
                                storage.putValue(value, key, paramValue);
                            }
                        } else {
                            AppMeasurementHost.checkInitialized(storage);
                            // Error 27 goes to the callback only for values that isReportableValue
                            // accepts, but every rejected type is logged.
                            if(BundleUtils.isReportableValue(paramValue)){
                                BundleUtils.reportError(errorCallback, null, 27, null, null, 0);
                            }
                            AppMeasurementHost.checkActive(log);
                            log.notice.logArgs(key, "Invalid default event parameter type. Name, value", paramValue);
                        }
                    }
                    AppMeasurementHost.checkInitialized(storage);
                    AppMeasurementHost host = (AppMeasurementHost) config.host;
                    BundleUtils hostUtils = host.utils;
                    AppMeasurementHost.checkInitialized(hostUtils);
                    // The count limit is 100 when the version check passes, otherwise 25.
                    int limit = hostUtils.isVersionAtLeast(201500000) ? 100 : 25;
                    if (value.size() > limit) {
                        // keeps the first parameters in sorted key order, up to the limit
                        Set<String> keys = value.keySet();
                        int count = 0;
                        // Iterates a sorted copy so keys can be removed from the bundle during the
                        // loop. With a limit of 25 and 30 keys, the last 5 in sorted order are
                        // removed.
                        for (String key : new TreeSet<>(keys)) {
                            if (++count > limit) {
                                value.remove(key);
                            }
                        }
                        AppMeasurementHost.checkInitialized(storage);
                        BundleUtils.reportError(errorCallback, null, 26, null, null, 0);
                        AppMeasurementHost.checkActive(log);
                        log.notice.log("Too many default event parameters set. Discarding beyond event parameter limit");
                    }
                    // From here on params holds the merged bundle, so storage and the service
                    // client get the same checked set.
                    params = value;
                }
                MeasurementPrefs prefs = ((AppMeasurementHost) dispatcher.host).preferences;
                AppMeasurementHost.checkInitialized(prefs);
                // The defaults are saved before they are sent to the service client.
                prefs.defaultEventParameters.set(params);
                ((AppMeasurementHost) dispatcher.host).getServiceClient().setDefaultEventParameters(params);
                break;
            case 1:
                final IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                li1 receiver = new li1((kj1) this.target);
                ((Context) this.argument).registerReceiver(receiver, filter);
                break;
            case 2:
                p_2 owner = (p_2) this.target;
                n_2 request = (n_2) this.argument;
                AtomicReference reference = owner.d;
                Objects.requireNonNull(reference);
                request.a(new g_2(5, reference), new SelectorCallback(4));
                break;
            default:
                final CompletionNotifier notifier = (CompletionNotifier) this.argument;
                // The listener runs while holding the notifier's lock, so it cannot overlap other
                // code that takes the same lock.
                synchronized (notifier.lock) {
                    notifier.listener.onComplete((CompletedTask) this.target);
                    break;
                }
        }
    }
}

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

/**
 * Runs one of several unrelated tasks chosen by kind; target and argument are cast to the types
 * that kind expects, so a mismatched pair fails with a ClassCastException.
 */
public final class TaskRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Builds the completion task, which takes the default branch of run.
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
                Bundle param0 = (Bundle) argument;
                EventDispatcher fara = (EventDispatcher) target;
                EventErrorCallback fanl = fara.errorCallback;
                // An empty bundle skips merging and is stored as is, replacing the saved default
                // parameters.
                if (!param0.isEmpty()) {
                    final AppMeasurementHost slot = (AppMeasurementHost) fara.host;
                    final SuperSlimStyleFragment jacket = slot.preferences;
                    final BundleUtils storage = slot.utils;
                    final HostComponent config = slot.config;
                    final HostLogger log = slot.logger;
                    AppMeasurementHost.checkInitialized(jacket);
                    Bundle storageValues = jacket.defaultEventParameters.get();
                    // Merges onto a copy of the stored defaults, so keys not in the new bundle are
                    // kept.
                    Bundle value = new Bundle(storageValues);
                    for (String key : param0.keySet()) {
                        final Object bridge = param0.get(key);
                        // Only null, String, Long and Double values are accepted; any other type
                        // is logged and dropped.
                        if (bridge == null || bridge instanceof String || bridge instanceof Long || bridge instanceof Double) {
                            if(BundleUtils.isInvalidParameterName(key)){
                                AppMeasurementHost.checkActive(log);
                                log.notice.logArg(key, "Invalid default event parameter name. Name");
                                continue;
                            }
                            // A null value removes that key from the merged defaults instead of
                            // storing it.
                            if (bridge == null) {
                                value.remove(key);
                                continue;
                            }
                            AppMeasurementHost.checkInitialized(storage);
                            config.getClass();
                            // Values pass the checker with a limit of 500 before being stored;
                            // rejected ones are silently skipped.
                            if (storage.checkValue("param", key, 500, bridge)) {
                                storage.putValue(value, key, bridge);
                            }
                        } else {
                            AppMeasurementHost.checkInitialized(storage);
                            if(BundleUtils.isReportableValue(bridge)){
                                BundleUtils.reportError(fanl, null, 27, null, null, 0);
                            }
                            AppMeasurementHost.checkActive(log);
                            log.notice.logArgs(key, "Invalid default event parameter type. Name, value", bridge);
                        }
                    }
                    AppMeasurementHost.checkInitialized(storage);
                    AppMeasurementHost host = (AppMeasurementHost) config.host;
                    BundleUtils hostUtils = host.utils;
                    AppMeasurementHost.checkInitialized(hostUtils);
                    // The parameter limit is 100 when the version check passes and 25 otherwise.
                    int limit = hostUtils.isVersionAtLeast(201500000) ? 100 : 25;
                    if (value.size() > limit) {
                        // keeps the first parameters in sorted key order, up to the limit
                        Set<String> keys = value.keySet();
                        int count = 0;
                        // Iterates a sorted copy so keys can be removed from the bundle during the
                        // loop; with limit 25 and 30 keys, the last 5 in sorted order are dropped.
                        for (String key : new TreeSet<>(keys)) {
                            if (++count > limit) {
                                value.remove(key);
                            }
                        }
                        AppMeasurementHost.checkInitialized(storage);
                        BundleUtils.reportError(fanl, null, 26, null, null, 0);
                        AppMeasurementHost.checkActive(log);
                        log.notice.log("Too many default event parameters set. Discarding beyond event parameter limit");
                    }
                    param0 = value;
                }
                SuperSlimStyleFragment jacket = ((AppMeasurementHost) fara.host).preferences;
                AppMeasurementHost.checkInitialized(jacket);
                // The stored value and the one sent to the service are the same bundle, so both
                // see the merged result.
                jacket.defaultEventParameters.set(param0);
                ((AppMeasurementHost) fara.host).getServiceClient().setDefaultEventParameters(param0);
                break;
            case 1:
                final IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // Registers a receiver for connectivity changes using the context passed as
                // argument.
                li1 boots = new li1((kj1) this.target);
                ((Context) this.argument).registerReceiver(boots, filter);
                break;
            case 2:
                p_2 jelly = (p_2) this.target;
                n_2 joints = (n_2) this.argument;
                AtomicReference bones = jelly.d;
                Objects.requireNonNull(bones);
                joints.a(new g_2(5, bones), new SelectorCallback(4));
                break;
            default:
                final CompletionNotifier face = (CompletionNotifier) this.argument;
                // The listener is called while holding the notifier's lock, so it must not block
                // on that lock from another thread.
                synchronized (face.lock) {
                    face.listener.onComplete((CompletedTask) this.target);
                    break;
                }
        }
    }
}

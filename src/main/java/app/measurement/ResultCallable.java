/*
 * Computes one of three results, picked by the constructor used. Kind 0 reads stored app data on
 * the core's worker thread. Kind 1 returns the app instance ID only when analytics storage consent
 * is granted. Kind 2 starts a connection once, then waits for its pending result with a configured
 * timeout.
 */
package app.measurement;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.common.internal.j;
import com.google.android.gms.internal.ads.gf0;
import com.google.android.gms.internal.ads.hv;
import com.google.android.gms.internal.ads.if0;
import com.google.android.gms.internal.ads.lb1;
import com.google.android.gms.internal.ads.qb1;
import com.google.android.gms.internal.ads.ra1;
import com.google.android.gms.internal.ads.sv;
import com.google.android.gms.internal.ads.ug0;
import com.google.android.gms.internal.ads.yb1;
import com.google.android.gms.internal.ads.zzcbv;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class ResultCallable implements Callable
{

    public final int kind;
    public final Object target;
    public final Object argument;
    
    public ResultCallable(final ServiceHandler handler, final String appId) {
        this.kind = 0;
        this.argument = appId;
        // A null handler fails here, at construction, instead of later inside call.
        Objects.requireNonNull(handler);
        this.target = handler;
    }

    public ResultCallable(MeasurementCore core, zzr appInfo) {
        this.kind = 1;
        this.argument = appInfo;
        Objects.requireNonNull(core);
        this.target = core;
    }
    
    public ResultCallable(ra1 task, zzcbv timeout) {
        this.kind = 2;
        this.argument = task;
        this.target = timeout;
    }

    @Override
    public final Object call() throws Exception {
        switch (this.kind) {
            default:
                lb1 connection = ((ra1)this.argument).c;
                if0 pending;
                // Under the connection lock, s marks that the connection has started, so connect,
                // the listener and qb1.b run only for the first caller. Later callers reuse the
                // same pending result.
                synchronized (connection.r) {
                    if (connection.s) {
                        pending = connection.q;
                    } else {
                        connection.s = true;
                        connection.u = (zzcbv)this.target;
                        connection.v.checkAvailabilityAndConnect();
                        pending = connection.q;
                        pending.addListener(new ug0(3, connection), gf0.h);
                        qb1.b(connection.w, pending, connection.x);
                    }
                }
                hv timeoutFlag = sv.J6;
                Integer num = (Integer)zzba.zzc().a(timeoutFlag);
                int intValue = num.intValue();
                TimeUnit seconds = TimeUnit.SECONDS;
                // Waits at most the configured number of seconds, so a flag value of 5 gives up
                // after 5 seconds. A TimeoutException or ExecutionException propagates out of
                // call.
                return (yb1)pending.q.get((long)intValue, seconds);
            case 1:
                MeasurementCore core = (MeasurementCore)this.target;
                zzr appInfo = (zzr)this.argument;
                String appId = appInfo.q;
                j.h(appId);
                ConsentSettings consent = core.getConsentSettings(appId);
                ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
                // Both the stored consent for the app and the consent string in appInfo.I must
                // grant analytics storage; a denial by either returns null.
                if (consent.isGranted(analyticsStorage) && ConsentSettings.parse(100, appInfo.I).isGranted(analyticsStorage)) {
                    return core.getAppInfo(appInfo).getAppInstanceId();
                }
                core.getLogger().verbose.log("Analytics storage consent denied. Returning null app instance id");
                return null;
            case 0:
                ServiceHandler service;
                MeasurementStore store;
                service = (ServiceHandler)this.target;
                // The worker-thread check and the store check both run before the app data is
                // read.
                service.core.checkOnWorkerThread();
                store = service.core.store;
                MeasurementCore.checkInitialized(store);
                return store.getAppData((String)this.argument);
        }
    }
}

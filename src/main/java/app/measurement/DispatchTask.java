/*
 * Runs one of several unrelated jobs, chosen by the integer type given at construction. first and
 * second carry that job's two inputs and are cast to the types each case expects. Type 0 reads a
 * config value for the current app id into a shared AtomicReference and wakes a thread waiting on
 * it. Type 1 calls jobFinished, type 2 initializes mediation adapters, type 3 notifies an emitter,
 * and type 4 applies a function to held state and posts a follow-up task. Type 5 updates counters
 * and position state on the object in first and calls its y method, and any other type schedules
 * work.
 */
package app.measurement;

import android.app.job.JobParameters;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.af3;
import com.google.android.gms.internal.ads.bm3;
import com.google.android.gms.internal.ads.cf1;
import com.google.android.gms.internal.ads.d60;
import com.google.android.gms.internal.ads.e60;
import com.google.android.gms.internal.ads.fd3;
import com.google.android.gms.internal.ads.gn0;
import com.google.android.gms.internal.ads.gp;
import com.google.android.gms.internal.ads.ig1;
import com.google.android.gms.internal.ads.jd3;
import com.google.android.gms.internal.ads.lv1;
import com.google.android.gms.internal.ads.m60;
import com.google.android.gms.internal.ads.mz0;
import com.google.android.gms.internal.ads.nd3;
import com.google.android.gms.internal.ads.nf2;
import com.google.android.gms.internal.ads.o71;
import com.google.android.gms.internal.ads.te3;
import com.google.android.gms.internal.ads.vd3;
import com.google.android.gms.internal.ads.zx0;
import com.google.android.gms.internal.ads.zzfmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    public final Object first;
    public final Object second;
    /**
     * Picks the case in run(). The two-argument constructors set 0 and 6, and 6 reaches the
     * default case.
     */
    public final int type;

    public DispatchTask(Object first, int type, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0: {
                AtomicReference atomicReference = (AtomicReference)this.first;
                // Holding the reference's monitor is required for notify(). The finally block
                // wakes a waiting thread even if reading the value throws, so the waiter is not
                // left blocked.
                synchronized (atomicReference) {
                    try {
                        EventDispatcher eventDispatcher = (EventDispatcher)this.second;
                        AppMeasurementHost dataReporter = (AppMeasurementHost)eventDispatcher.host;
                        MeasurementDispatcher eventSender = dataReporter.getDispatcher();
                        String string = eventSender.getAppId();
                        ConfigResolver arrayResolver = MeasurementConstants.appValueFlag;
                        atomicReference.set(dataReporter.config.getValue(string, arrayResolver));
                    }
                    finally {
                        atomicReference.notify();
                    }
                }
                return;
            }
            case 1: {
                JobServiceHolder jobServiceHolder = (JobServiceHolder)this.first;
                JobParameters jobParameters = (JobParameters)this.second;
                Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
                ((ScionUploader)jobServiceHolder.owner).jobFinished(jobParameters);
                return;
            }
            case 2: {
                gn0 initializer = (gn0)this.first;
                Runnable runnable = (Runnable)this.second;
                com.google.android.gms.common.internal.j.d("Adapters must be initialized on the main thread.");
                Map map = zzt.zzh().i().zzi().c;
                // An empty map ends the case before the runnable is run.
                if (map.isEmpty()) {
                    return;
                }
                // A failure in the runnable is logged and ends the whole case, so no adapter is
                // initialized afterward.
                if (runnable != null) {
                    try {
                        runnable.run();
                    }
                    catch (Throwable throwable) {
                        int logLevel = zze.zza;
                        zzo.zzj("Could not initialize rewarded ads.", throwable);
                        return;
                    }
                }
                // A null value in this reference also ends the case, after the runnable has
                // already run.
                if (((AtomicReference)initializer.s.a.c).get() == null) {
                    return;
                }
                // Builds a map from each adapter name to the non-null b strings of every config
                // that lists it; a name whose configs all have a null b still gets an empty list.
                // For example, configs {a:[X,Y], b:"s1"} and {a:[X], b:null} give X→[s1] and
                // Y→[s1].
                HashMap<String, List<String>> hashMap = new HashMap<String, List<String>>();
                Iterator iterator = map.values().iterator();
                while (iterator.hasNext()) {
                    e60 adapterGroup = (e60)iterator.next();
                    for (d60 adapterConfig : (List<d60>)adapterGroup.a) {
                        String string = adapterConfig.b;
                        for (String adapterName : (List<String>)adapterConfig.a) {
                            if (!hashMap.containsKey(adapterName)) {
                                hashMap.put(adapterName, new ArrayList<String>());
                            }
                            if (string == null) continue;
                            hashMap.get(adapterName).add(string);
                        }
                    }
                }
                // The same empty JSONObject is passed to every adapter lookup.
                JSONObject jSONObject = new JSONObject();
                for (Map.Entry<String, List<String>> entry : hashMap.entrySet()) {
                    String string = entry.getKey();
                    // Holds the wrapped failure from either adapter call, so the shared logging
                    // after the try block can report it.
                    zzfmd failure;
                    try {
                        cf1 dataForAdapter = initializer.t.a(jSONObject, string);
                        // Three cases are skipped silently, with no log line: a lookup that
                        // returns null, a wrapper whose a() is true, and an adapter whose zzx() is
                        // false.
                        if (dataForAdapter == null) continue;
                        lv1 adapterWrapper = (lv1)dataForAdapter.b;
                        boolean unavailable = adapterWrapper.a();
                        if (unavailable) continue;
                        m60 adapter = adapterWrapper.a;
                        boolean initializable;
                        try {
                            initializable = adapter.zzx();
                        }
                        catch (Throwable throwable) {
                            // Any throwable from the adapter is wrapped in zzfmd, so one catch
                            // handles both calls and the loop moves on to the next adapter.
                            throw new zzfmd(throwable);
                        }
                        if (!initializable) continue;
                        ig1 listener = (ig1)dataForAdapter.c;
                        List list = entry.getValue();
                        Context context = initializer.q;
                        try {
                            adapter.Z1(new r4.b_2<>(context), listener, list);
                        }
                        catch (Throwable throwable) {
                            throw new zzfmd(throwable);
                        }
                        // 45 is the length of the fixed prefix; it is used only to size the
                        // builder.
                        int length = String.valueOf(string).length() + 45;
                        String message = new StringBuilder(length).append("Initialized rewarded video mediation adapter ").append(string).toString();
                        int logLevel = zze.zza;
                        zzo.zzd(message);
                        continue;
                    }
                    catch (zzfmd zzfmd3) {
                        failure = zzfmd3;
                    }
                    int length = String.valueOf(string).length();
                    // 56 covers the fixed text and both quote marks; it is used only to size the
                    // builder.
                    String message = androidx.lifecycle.k0_2.b(new StringBuilder(length + 56), "Failed to initialize rewarded video mediation adapter \"", string, "\"");
                    int logLevel = zze.zza;
                    zzo.zzj(message, failure);
                }
                return;
            }
            case 3: {
                zx0 emitter = (zx0)this.first;
                Object object = this.second;
                // Exceptions from the emitter are reported and logged, not rethrown, so the thread
                // running this task carries on.
                try {
                    emitter.zza_6(object);
                }
                catch (Throwable throwable) {
                    zzt.zzh().g("EventEmitter.notify", throwable);
                    zze.zzb("Event emitter exception.", throwable);
                }
                return;
            }
            case 4: {
                mz0 stateHolder = (mz0)this.first;
                // e is replaced by the function's result before the notify task is built, so the
                // task carries the new value.
                Object updated = stateHolder.e = ((fd3)this.second).apply(stateHolder.e);
                com.google.android.gms.ads.internal.client.p_2 notifyTask = new com.google.android.gms.ads.internal.client.p_2(stateHolder, 2, updated);
                o71 handler = stateHolder.b;
                // If the thread from handler.zza() is no longer alive, nothing is posted, though e
                // already holds the new value.
                if (!handler.zza().getThread().isAlive()) return;
                handler.i(notifyTask);
                return;
            }
            case 5: {
                nd3 player = (nd3)this.first;
                vd3 playbackUpdate = (vd3)this.second;
                boolean discontinuity = true;
                // Subtracts the update's count c from V, and the rest of the case runs only when V
                // reaches exactly 0. For example, V=3 and c=2 leaves 1 and returns.
                int pending = player.V -= playbackUpdate.c;
                // When d is set, W and X are taken from the update and kept until an update brings
                // V to 0.
                if (playbackUpdate.d) {
                    player.W = playbackUpdate.e;
                    player.X = true;
                }
                if (pending != 0) return;
                gp timeline = playbackUpdate.b.a;
                boolean wasEmpty = player.m0.a.g();
                int windowIndex = -1;
                // When the stored timeline was non-empty and the new one is empty, n0 and o0 are
                // reset to -1 and 0.
                if (!wasEmpty && timeline.g()) {
                    player.n0 = -1;
                    player.o0 = 0L;
                }
                if (!timeline.g()) {
                    List periods = Arrays.asList(((af3)timeline).h);
                    int size = periods.size();
                    ArrayList holders = player.F;
                    // Holders and periods are paired by index, so the loop relies on both lists
                    // having the same size, which is the condition passed to nf2.f.
                    nf2.f(size == holders.size());
                    for (int index = 0; index < periods.size(); ++index) {
                        ((jd3)holders.get(index)).b = (gp)periods.get(index);
                    }
                }
                boolean pendingDiscontinuity = player.X;
                // The position keeps this value unless a discontinuity is found.
                long position = -9223372036854775807L;
                if (pendingDiscontinuity) {
                    boolean bothEmpty = playbackUpdate.b.a.g() && player.m0.a.g();
                    boolean samePeriod = playbackUpdate.b.b.c(player.m0.b);
                    long newPosition = playbackUpdate.b.d;
                    long oldPosition = player.m0.r;
                    // There is no discontinuity when both timelines are empty, or when the periods
                    // compare equal through c and the position is unchanged. For example, the same
                    // period at 5000 both before and after gives false.
                    if (bothEmpty || samePeriod && newPosition == oldPosition) {
                        discontinuity = false;
                    }
                    if (discontinuity) {
                        windowIndex = player.p();
                        // Both branches take the position from the update's d; the first one also
                        // calls timeline.o with the period id's a and with E.
                        if (!timeline.g() && !playbackUpdate.b.b.b()) {
                            te3 playbackInfo = playbackUpdate.b;
                            bm3 periodId = playbackInfo.b;
                            position = playbackInfo.d;
                            timeline.o(periodId.a, player.E);
                        } else {
                            position = playbackUpdate.b.d;
                        }
                    }
                } else {
                    windowIndex = -1;
                    position = -9223372036854775807L;
                    discontinuity = false;
                }
                // X is cleared before y is called, so the next update that brings V to 0 starts
                // without a pending flag unless d sets it again.
                player.X = false;
                player.y(playbackUpdate.b, 1, discontinuity, player.W, position, windowIndex);
                return;
            }
            default: {
                androidx.work.j logger = androidx.work.j.c();
                String tag = r2.a_2.d;
                y2.n_2 workSpec = (y2.n_2)this.first;
                // Logs the spec's a value, then passes the spec to the tracker's a.a.
                logger.a(tag, a7.f_2.e("Scheduling work ", workSpec.a));
                ((r2.a_2)this.second).a.a(workSpec);
                return;
            }
        }
    }

    /**
     * first holds the reference and second the dispatcher, matching the casts in case 0.
     */
    public DispatchTask(EventDispatcher dispatcher, AtomicReference reference) {
        this.type = 0;
        this.first = reference;
        Objects.requireNonNull(dispatcher);
        this.second = dispatcher;
    }

    /**
     * Type 6 has no case of its own and runs the default branch; first and second are assigned in
     * the reverse of parameter order.
     */
    public DispatchTask(r2.a_2 tracker, y2.n_2 workSpec) {
        this.type = 6;
        this.second = tracker;
        this.first = workSpec;
    }
}

/*
 * Runs one of five unrelated jobs chosen by an integer mode, with target and argument cast to
 * match that mode. Mode 0 has a binder's manager process app info. Mode 1 fills an AtomicReference
 * with a settings value and wakes a waiting thread. Mode 2 stores the audio service in a static
 * field and fires a callback, mode 3 refreshes a flag snapshot from a completed future, and any
 * other mode removes a loading panel's view from the window.
 */
package app.measurement;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.internal.ads.b31;
import com.google.android.gms.internal.ads.bh0;
import com.google.android.gms.internal.ads.kd1;
import com.google.android.gms.internal.measurement.aj;
import com.google.android.gms.internal.measurement.dk;
import com.google.android.gms.internal.measurement.eh;
import com.google.android.gms.internal.measurement.gk;
import com.google.android.gms.internal.measurement.hj;
import com.google.android.gms.internal.measurement.lg;
import com.google.android.gms.internal.measurement.zj;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ui.LoadingPanel;

public final class TaskRunner implements Runnable {
    public final int mode;
    public final Object target;
    public final Object argument;

    /**
     * Mode is not range-checked, so any value outside 0 to 3 runs the panel-removal branch.
     */
    public TaskRunner(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }


    /**
     * Fixes mode 1, with the reference as target and the dispatcher as argument.
     */
    public TaskRunner(EventDispatcher eventDispatcher, AtomicReference atomicReference) {
        this.mode = 1;
        this.target = atomicReference;
        Objects.requireNonNull(eventDispatcher);
        this.argument = eventDispatcher;
    }

    /**
     * Expects target to be the snapshot store and argument a handle whose future has already
     * completed, since getCompleted reads it.
     */
    private final void refreshSnapshot() {
        hj store = (hj) this.target;
        futures.ResultFuture.Handle pending = (futures.ResultFuture.Handle) this.argument;
        try {
            gk flagSnapshot = (gk) futures.FutureResults.getCompleted(pending);
            dk options = new dk(6, 2);
            kd1 candidate = new kd1(flagSnapshot, options);
            // The stored snapshot is read without the lock, then read again under the store's
            // lock. This keeps two runners from both installing a first snapshot.
            boolean committed = store.e;
            stored: {
                kd1 current;
                compare: {
                    if (committed || (current = store.a) == null) {
                        synchronized (store) {
                            if (!committed) {
                                current = store.a;
                                if (current != null) {
                                    break compare;
                                }
                            }
                            // Installs the candidate when no snapshot exists or the store is
                            // committed, bumps the counter and skips the comparison below.
                            store.a = candidate;
                            ((AtomicInteger) store.g.r).incrementAndGet();
                            break stored;
                        }
                    }
                }
                // A snapshot is already present: only notify when it differs from the new one.
                if (!((flags.SnapshotValue) current.t).equals((flags.SnapshotValue) candidate.t)) {
                    // When the snapshots differ, any listener that is set gets notified, and the
                    // method returns without the commit step.
                    zj listener = (zj) store.b.e.get();
                    if (listener != null) {
                        listener.zza();
                        return;
                    }
                    return;
                }
            }
            // Reached after an install, or when the stored snapshot equals the new one. Only a
            // committed store sends the snapshot's w() value to the loader, with aj as the
            // fallback for any Throwable.
            if (store.e) {
                lg flagLoader = store.b;
                futures.ObservableFuture update = ((eh) flagLoader.d.get()).zzb(flagSnapshot.w());
                aj fallback = new aj(store);
                futures.TaskExecutor executor = flagLoader.a();
                int state = futures.BaseFuture.state;
                futures.BaseFuture.CatchingFuture catching = new futures.BaseFuture.CatchingFuture<>(update, Throwable.class, fallback);
                // The catching future runs as a listener on the loader's executor, so a failed
                // update is handled there and not thrown here.
                update.addListener(catching, futures.ExecutorWrappers.wrap(executor, catching));
                return;
            }
            return;
        } catch (ExecutionException | CancellationException e) {
            Throwable cause = e.getCause();
            // A SecurityException cause ends the refresh silently. Any other failure is logged as
            // a warning that names the store.
            if (cause instanceof SecurityException) {
                return;
            }
            String str = store.c;
            StringBuilder sb2 = new StringBuilder(String.valueOf(str).length() + 64);
            sb2.append("Unable to update local snapshot for ");
            sb2.append(str);
            sb2.append(", may result in stale flags.");
            Log.w("FlagStore", sb2.toString(), e);
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ServiceBinder binder = (ServiceBinder) this.target;
                zzr appInfo = (zzr) this.argument;
                MeasurementManager manager = binder.manager;
                manager.verifyInitialized();
                manager.processApp(appInfo);
                return;
            case 1:
                AtomicReference atomicReference = (AtomicReference) this.target;
                // The lookup and notify run under the reference's monitor. notify is in finally,
                // so a thread waiting on the reference wakes even if the lookup throws, though the
                // value then stays unset.
                synchronized (atomicReference) {
                    try {
                        AppMeasurementHost host = (AppMeasurementHost) ((EventDispatcher) this.argument).host;
                        atomicReference.set(host.settings.getValue(host.appInfo().getAppId(), MeasurementConstants.settingFlag));
                    } finally {
                        atomicReference.notify();
                    }
                }
                return;
            case 2:
                Context context = (Context) this.target;
                b31 callback = (b31) this.argument;
                // The AudioManager is stored in the static field before the callback runs, so it
                // is already set when the callback is invoked.
                bh0.a = (AudioManager) context.getSystemService("audio");
                callback.a();
                return;
            case 3:
                refreshSnapshot();
                return;
            default:
                LoadingPanel panel = (LoadingPanel) this.target;
                View view = (View) this.argument;
                Log.i("HsdpLoadingPanel", "hideLoading");
                try {
                    // A view with no parent is left alone. A failure from the window manager is
                    // logged and does not stop currentView from being cleared.
                    if (view.getParent() != null) {
                        panel.windowManager.removeView(view);
                    }
                } catch (RuntimeException e) {
                    Log.e("HsdpLoadingPanel", "Error removing view from WindowManager", e);
                }
                panel.currentView = null;
                return;
        }
    }
}

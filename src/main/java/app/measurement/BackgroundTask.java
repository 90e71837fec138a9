/*
 * Runs one of several unrelated deferred jobs, picked by an integer kind, on a target and an
 * argument that each case casts to the types it needs. Kind 0 passes app info to the measurement
 * core, kind 1 sends an app launch over the bound service, and kind 2 fetches view content and
 * queues it. Kinds 3 and 4 forward events to a player listener or video controller, kind 5 checks
 * a candidate and records a string, and kind 6 cancels a slow future. Any other kind parses a byte
 * payload and notifies a dispatcher. The constructor arguments must match the kind, or the casts
 * in run throw ClassCastException.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.internal.util.zze;
import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.c70;
import com.google.android.gms.internal.ads.cg0;
import com.google.android.gms.internal.ads.eq;
import com.google.android.gms.internal.ads.fq;
import com.google.android.gms.internal.ads.gb2;
import com.google.android.gms.internal.ads.kv;
import com.google.android.gms.internal.ads.n32;
import com.google.android.gms.internal.ads.p80;
import com.google.android.gms.internal.ads.sv;
import com.google.android.gms.internal.ads.vp;
import com.google.android.gms.internal.ads.wp;
import com.google.android.gms.internal.ads.xj0;
import com.google.android.gms.internal.ads.zg0;
import com.google.android.gms.internal.ads.zzgmg;
import com.google.android.gms.internal.measurement.jj;
import com.google.android.gms.internal.measurement.r2_2;
import com.google.android.gms.internal.measurement.s1_2;
import com.google.android.gms.internal.measurement.tj;
import com.google.android.gms.internal.measurement.uj;
import com.google.android.gms.internal.measurement.y0;
import com.google.android.gms.internal.measurement.zj;
import com.google.android.gms.internal.measurement.zzaeh;
import com.google.android.gms.internal.play_billing.z_2;
import com.google.android.gms.measurement.internal.zzr;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import payload.PayloadReceiver;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the case in run: values 0 to 6 have their own case, and every other value goes to
     * the payload branch.
     */
    public final int kind;
    /**
     * Untyped receiver of the job; the case chosen by kind decides what it is cast to.
     */
    public final Object target;
    public final Object argument;

    /**
     * Fixes kind 2, storing the view as the target and the fetcher as the argument, which is the
     * reverse of the parameter order.
     */
    public BackgroundTask(fq fetcher, View view) {
        this.kind = 2;
        target = view;
        argument = fetcher;
    }

    /**
     * General constructor: the caller picks the kind and must supply objects of the types that
     * case casts to.
     */
    public BackgroundTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
    
	@Override
	public final void run() {
        switch (kind) {
            case 0:
                zzr appInfo = (zzr) argument;
                ServiceHandler handler = (ServiceHandler) target;
                MeasurementCore core = handler.core;
                // The worker-thread check runs before the app request is handled.
                core.checkOnWorkerThread();
                core.handleAppRequest(appInfo);
                return;
        	case 1:
	            PropertyBridge bridge = (PropertyBridge) target;
	            final ServiceConnection service = bridge.service;
                AppMeasurementHost host = (AppMeasurementHost) bridge.host;

	            // Without a bound service the launch is logged as discarded and dropped, with no
	            // retry from here.
	            if (service == null) {
                	AppMeasurementHost.checkActive(host.logger);
                    host.logger.error.log("Discarding data. Failed to send app launch");
	                return;
	            }

	            try {
	                zzr request = (zzr) argument;
	                FeatureConfig config = host.config;
	                FeatureFlag flag = FeatureFlags.APP_LAUNCH_FLAG;
	                // The data is sent before the launch call only when the app launch flag is
	                // enabled.
	                if(config.isEnabled(null, flag)){
	                	bridge.sendData(service, null, request);
	                }
	                // A RemoteException from any call in this block skips the remaining steps and
	                // is logged by the catch below.
	                service.sendAppLaunch(request);
                    host.getLaunchListener().onAppLaunch();
                    host.config.isEnabled(null, flag);
                    bridge.sendData(service, null, request);
                    bridge.onServiceUsed();
	            } catch (RemoteException ex) {
	            	AppMeasurementHost.checkActive(host.logger);
                    host.logger.error.logArg(ex, "Failed to send app launch to the service");
	            }
	            return;
            case 2:
	            fq fetcher = (fq) this.argument;
	            View view = (View) this.target;
	            // Acts as a null check: a null fetcher throws NullPointerException here, and the
	            // catch below logs it.
	            fetcher.getClass();
	            try {
	                // Copies the fetcher's current settings into a new content object that the
	                // fetch below fills in.
	                vp content = new vp(fetcher.v, fetcher.w, fetcher.x, fetcher.y, fetcher.z, fetcher.A, fetcher.B, fetcher.E);
                    Context context = zzt.zzg().e();
                    // The tag check runs only when a context is available and the fetcher has a
                    // non-empty expected tag.
                    if (context != null) {
                        String expectedTag = fetcher.C;
                        if (!TextUtils.isEmpty(expectedTag)) {
                            Resources resources = context.getResources();
                            kv tagKey = sv.O0;
                            // The tag key is the resource ID of type "id" in the app's package,
                            // named by a configured flag value.
                            String tag = (String) view.getTag(resources.getIdentifier((String) zzba.zzc().a(tagKey), "id",
                                    context.getPackageName()));
                            // the view is already tagged as fetched
                            if (tag != null && tag.equals(expectedTag)) {
                                return;
                            }
                        }
                    }
                    eq result = fetcher.b(view, content);
                    content.d();
                    // When both counts from the fetch are zero, nothing is queued.
                    if (result.a != 0 || result.b != 0) {
                        int b = result.b;
                        if (b != 0 || content.k != 0) {
                            // When b is zero, content already in the queue is skipped, so the same
                            // content is not queued twice. The queue lock is released before the
                            // content is added below.
                            if (b == 0) {
                                wp queue = fetcher.t;
                                synchronized (queue.a) {
                                    if (queue.c.contains(content)) {
                                        return;
                                    }
                                }
                            }
                            fetcher.t.b(content);
                        }
                    }
	            } catch (Exception ex) {
	                int logFlag = zze.zza;
	                zzo.zzg("Exception in fetchContentOnUIThread", ex);
	                zzt.zzh().f("ContentFetchTask.fetchContent", ex);
	            }
	            return;
            
            case 3:
	            final zg0 exoPlayerAdapter = (zg0) target;
	            final String detail = (String) argument;
                final cg0 listener = exoPlayerAdapter.w;
                // Without a listener the exception detail is dropped.
                if (listener != null) {
                    listener.c("exception", "what", "ExoPlayerAdapter exception", "extra", detail);
                }
        		break;
            case 4:
            	final xj0 videoController = (xj0) target;
            	final HashMap params = (HashMap) argument;
                videoController.q.X("pubVideoCmd", params);
        		break;
            case 5:
                final gb2 checker = (gb2) target;
                final n32 candidate = (n32) argument;

                // A candidate that fails the check throws zzgmg with code 2 out of run, and the
                // stored string stays unchanged.
                if (!checker.a.a(candidate)) {
                    throw new zzgmg(2);
                }
                // Stores a fixed prefix followed by a value taken from the candidate.
                checker.f.set("2.904631200.".concat(String.valueOf(candidate.a.D())));
                break;
            case 6:
	            final Future future = (Future) target;
            	
                // Finished or cancelled futures are left alone, so the timeout callback runs only
                // when this case does the cancelling.
                if (future.isDone() || future.isCancelled()) {
                    return;
                }
                final Runnable onTimeout = (Runnable) argument;
                // Passing true interrupts the thread running the task, if it has started.
                future.cancel(true);
                z_2.h("BillingClient", "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
                return;
            default:
	            final PayloadReceiver receiver = (PayloadReceiver) target;
	            final c70 packet = (c70) argument;
	            final p80 dispatcher = receiver.dispatcher;
            	// With no dispatcher the packet is ignored.
            	if (dispatcher != null) {
            		jj message;
            		try {
            			byte[] bytes = (byte[]) packet.r;
                        s1_2 registry = s1_2.b;
                        int version = y0.a;
                        // The payload bytes are parsed into a message; a zzaeh parse failure ends
                        // the case silently, while other runtime exceptions propagate unchanged.
                        message = jj.x(bytes, s1_2.c);
            		} catch (zzaeh e) {
            			break;
            		} catch (RuntimeException ex2) {
            			throw ex2;
            		}
					// every listener sees the message; only the first match notifies
					boolean notified = false;
					// The loop walks a snapshot of the copy-on-write list, so listeners added or
					// removed during the loop do not break it.
					for (tj obj : (CopyOnWriteArrayList<tj>) ((uj) dispatcher.r).f) {
						if (obj.a((r2_2) message.w()) && !notified) {
							((zj) dispatcher.q).zza();
							notified = true;
                        }
                    }
                }
            	break;
				
        }
	}
}

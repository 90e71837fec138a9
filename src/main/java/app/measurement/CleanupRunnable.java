/*
 * Runs one of four small jobs picked by kind. Kind 0 retries fetching a deferred deep link up to a
 * fixed attempt limit, kind 1 calls zzo on its target, and kind 2 rethrows the cause of an
 * ExecutionException unchecked. Any other kind clears a stored app set ID once it has gone unused
 * too long.
 */
package app.measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.internal.util.zzat;

import java.util.concurrent.ExecutionException;

import appset.AppSetIdStore;

public final class CleanupRunnable implements Runnable {

	/**
	 * Picks the job: 0, 1 and 2 have their own cases, and every other value runs the app set ID
	 * expiry.
	 */
	public final int kind;
	public final Object target;
	
	public CleanupRunnable(int kind, Object target){
		this.kind = kind;
		this.target = target;
	}
	
    @Override
    public final void run() {
    	switch (this.kind) {
        	default:
            	Context context = ((AppSetIdStore) this.target).context;
	            SharedPreferences prefs = AppSetIdStore.getPreferences(context);
	            // -1 means no last-used time was recorded, and such an ID is never expired here.
	            long lastUsedTime = prefs.getLong("app_set_id_last_used_time", -1L);
	            // the stored app set ID expires 390 days after its last use
	            long expiryTime = lastUsedTime != -1 ? lastUsedTime + 33696000000L : -1L;
	            if (expiryTime != -1 && System.currentTimeMillis() > expiryTime) {
	                // Both removals use commit so that failure is known right away and logged; a
	                // failed first removal does not stop the second.
	                if (!AppSetIdStore.getPreferences(context).edit().remove("app_set_id").commit()) {
	                    String valueOf = String.valueOf(context.getPackageName());
	                    Log.e("AppSet", valueOf.length() != 0 ? "Failed to clear app set ID generated for App ".concat(valueOf) : new String("Failed to clear app set ID generated for App "));
	                }
	                if (!context.getSharedPreferences("app_set_id_storage", 0).edit().remove("app_set_id_last_used_time").commit()) {
	                    String valueOf2 = String.valueOf(context.getPackageName());
	                    Log.e("AppSet", valueOf2.length() != 0 ? "Failed to clear app set ID last used time for App ".concat(valueOf2) : new String("Failed to clear app set ID last used time for App "));
	                }
	            }
	            return;
        	case 0:
		        EventDispatcher dispatcher = (EventDispatcher) target;
                dispatcher.checkOnWorkerThread();

                AppMeasurementHost host = (AppMeasurementHost)dispatcher.host;
                MeasurementPrefs measurementPrefs = host.preferences;
                final HostLogger log = host.logger;
                
                AppMeasurementHost.checkInitialized(measurementPrefs);
                BooleanPreference deepLinkRetrieved = measurementPrefs.deepLinkRetrieved;
                
                // Once the retrieved flag is set, later runs only log and never fetch again.
                if (!deepLinkRetrieved.get()) {
                    final TimeRecord deepLinkAttempts = measurementPrefs.deepLinkAttempts;
                    long attempts = deepLinkAttempts.get();
                    // The counter is increased before the limit check, so the stored count
                    // includes this run. Reads of 0 to 4 schedule a fetch, which makes five
                    // fetches in all. A read of 5 stores 6, logs the permanent failure and sets
                    // the flag.
                    deepLinkAttempts.set(1L + attempts);

                    if (attempts >= 5L) {
                    	AppMeasurementHost.checkActive(log);
                        log.warn.log("Permanently failed to retrieve Deferred Deep Link. Reached maximum retries.");
                        deepLinkRetrieved.set(true);
                    }
                    else {
                        // The fetch task is created on first use and reused by later attempts.
                        if (dispatcher.deepLinkFetcher == null) {
                            dispatcher.deepLinkFetcher = new DeepLinkFetchTask(dispatcher, host);
                        }
                        dispatcher.deepLinkFetcher.schedule(0L);
                    }
                }
                else {
                	AppMeasurementHost.checkActive(log);
					log.debug.log("Deferred Deep Link already retrieved. Not fetching again.");
                }
            	break;
        	case 1:
	            ((zzat) this.target).zzo();
            	return;
        	case 2:
        		// Wraps the cause in an unchecked exception so it escapes run; the cause may be
        		// null.
        		throw new RuntimeException(((ExecutionException) target).getCause());
    	}
    }
}

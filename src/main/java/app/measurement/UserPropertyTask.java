package app.measurement;

import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;

/**
 * Sends pending data to the service with the user property request and marks the service as used.
 */
public final class UserPropertyTask implements Runnable {

    public final zzpl callback;
    public final zzr request;
    public final boolean flag;

    public final PropertyBridge owner;
	
	public UserPropertyTask(PropertyBridge slot, zzr request, boolean flag, zzpl callback) {
        this.request = request;
        this.flag = flag;
        this.callback = callback;
        owner = slot;
    }

    @Override
    public final void run() {
    	PropertyBridge slot = owner;
        final ServiceConnection secret = slot.service;
        
        // Without a connected service the data is dropped and only an error is logged.
        if (secret == null) {
        	AppMeasurementHost host = (AppMeasurementHost)slot.host;
        	AppMeasurementHost.checkActive(host.logger);
        	host.logger.error.log("Discarding data. Failed to set user property");
            return;
        }
        
        // When flag is true no callback is passed, so the caller gets no result.
        slot.sendData(secret, flag ? null : callback, request);
        slot.onServiceUsed();
    }
}

/*
 * Sends a user property request through the bridge's service connection, or logs an error and
 * drops it when no service is bound.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;

public final class UserPropertyTask implements Runnable {

    public final zzpl callback;
    public final zzr request;
    /**
     * When true, the request is sent without the callback.
     */
    public final boolean flag;

    public final PropertyBridge owner;
	
	public UserPropertyTask(PropertyBridge bridge, zzr request, boolean flag, zzpl callback) {
        this.request = request;
        this.flag = flag;
        this.callback = callback;
        owner = bridge;
    }

    @Override
    public final void run() {
    	PropertyBridge bridge = owner;
        final ServiceConnection service = bridge.service;
        
        if (service == null) {
        	AppMeasurementHost host = (AppMeasurementHost)bridge.host;
        	AppMeasurementHost.checkActive(host.logger);
        	host.logger.error.log("Discarding data. Failed to set user property");
            return;
        }
        
        // A true flag passes a null callback instead of the given one.
        bridge.sendData(service, flag ? null : callback, request);
        // Runs only after the send; the early return above skips it when there is no service.
        bridge.onServiceUsed();
    }
}

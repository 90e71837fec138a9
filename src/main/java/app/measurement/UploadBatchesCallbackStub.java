/*
 * Receives upload batches from the remote service and publishes them in a shared AtomicReference,
 * then wakes any threads waiting on that reference.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzoq;

import java.util.concurrent.atomic.AtomicReference;

public final class UploadBatchesCallbackStub extends RemoteCallbackStub {
	public final AtomicReference result;
	public final PropertyBridge owner;
    public UploadBatchesCallbackStub(PropertyBridge bridge, AtomicReference result) {
    	super("com.google.android.gms.measurement.internal.IUploadBatchesCallback");
        this.result = result;
        this.owner = bridge;
    }

    @Override
    public final void onUploadBatches(zzoq batches) {
        // Holding the reference's monitor is required for notifyAll, and waiters must wait on this
        // same object.
        synchronized (result) {
        	HostLogger logger = ((AppMeasurementHost) this.owner.host).logger;
        	AppMeasurementHost.checkActive(logger);
            logger.verbose.logArg(batches.q.size(), "[sgtm] Got upload batches from service. count");
            // The value is set before notifyAll, so a woken thread finds the batches already
            // stored.
            result.set(batches);
            // wakes the threads waiting for the batches
            result.notifyAll();
        }
    }
    
}

/*
 * Sends one conditional user property and its metadata to the measurement service when run. If the
 * bridge has no service, it logs an error and drops the data.
 */
package app.measurement;

import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

public final class ConditionalPropertyTask implements Runnable {
    public final zzr metadata;
    /**
     * When true, null is sent in place of the property, while the metadata is still sent.
     */
    public final boolean omitProperty;
    public final zzah property;
    public final PropertyBridge bridge;

    public ConditionalPropertyTask(PropertyBridge propertyBridge, zzr metadata, boolean omitProperty, zzah property) {
        this.metadata = metadata;
        this.omitProperty = omitProperty;
        this.property = property;
        Objects.requireNonNull(propertyBridge);
        this.bridge = propertyBridge;
    }

    @Override
    public final void run() {
        PropertyBridge bridge = this.bridge;
        MeasurementService service = bridge.service;
        if (service == null) {
            HostLogger logger = ((AppMeasurementHost)bridge.host).logger;
            AppMeasurementHost.ensureActive(logger);
            logger.errorLog.log("Discarding data. Failed to send conditional user property to service");
            return;
        }
        bridge.sendToService(service, this.omitProperty ? null : this.property, this.metadata);
        // resetIdleTimer runs only after a hand-off to the service; the early return for a missing
        // service skips it.
        bridge.resetIdleTimer();
    }
}

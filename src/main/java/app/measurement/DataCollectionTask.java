/*
 * Applies a new default data-collection setting to the host, writes diagnostic logs and then asks
 * the dispatcher to refresh its data-collection state. The effective state is captured before the
 * write, so the logs can compare the state before and after it.
 */
package app.measurement;

import java.util.Objects;

public final class DataCollectionTask implements Runnable {
    public final boolean enabled;
    public final EventDispatcher owner;

    public DataCollectionTask(EventDispatcher eventDispatcher, boolean enabled) {
        this.enabled = enabled;
        Objects.requireNonNull(eventDispatcher);
        this.owner = eventDispatcher;
    }

    @Override
    public final void run() {
        EventDispatcher eventDispatcher = this.owner;
        AppMeasurementHost appMeasurementHost = (AppMeasurementHost) eventDispatcher.host;
        boolean wasEnabled = appMeasurementHost.isDataCollectionEnabled();
        Boolean previous = appMeasurementHost.defaultDataCollection;
        // A null default counts as false. On first use, a request to disable is therefore logged
        // as already set.
        boolean previousDefault = previous != null && appMeasurementHost.defaultDataCollection.booleanValue();
        boolean newDefault = this.enabled;
        appMeasurementHost.defaultDataCollection = Boolean.valueOf(newDefault);
        Boolean newDefaultValue = Boolean.valueOf(newDefault);
        if (previousDefault == newDefault) {
            HostLogger hostLogger = appMeasurementHost.logger;
            AppMeasurementHost.requireInitialized(hostLogger);
            hostLogger.verbose.logOne(newDefaultValue, "Default data collection state already set to");
        }
        // Logs when the effective state did not change with the write, or when it no longer
        // matches the stored default. For example, wasEnabled true, new default false and
        // effective state still true logs through the first clause.
        if (appMeasurementHost.isDataCollectionEnabled() == wasEnabled
                || appMeasurementHost.isDataCollectionEnabled() != (appMeasurementHost.defaultDataCollection != null && appMeasurementHost.defaultDataCollection.booleanValue())) {
            HostLogger hostLogger2 = appMeasurementHost.logger;
            AppMeasurementHost.requireInitialized(hostLogger2);
            hostLogger2.info.logTwo(newDefaultValue, "Default data collection is different than actual status", Boolean.valueOf(wasEnabled));
        }
        // Runs on every path, whatever was logged above.
        eventDispatcher.refreshDataCollectionState();
    }
}

/*
 * When run, requires the host's refresh scheduler to be active, then schedules it again with the
 * delay read from the refreshDelay constant.
 */
package app.measurement;

public final class RefreshTask implements Runnable {
    public final RefreshCoordinator owner;

    public RefreshTask(RefreshCoordinator coordinator) {
        this.owner = coordinator;
    }

    @Override
    public final void run() {
        RefreshCoordinator coordinator = this.owner;
        AppMeasurementHost host = coordinator.host;
        AppMeasurementHost.requireActive(host.refreshScheduler);
        host.refreshScheduler.schedule((Long) MeasurementConstants.refreshDelay.get(null));
    }
}

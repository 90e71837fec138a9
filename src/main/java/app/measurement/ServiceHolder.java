/*
 * Host component that keeps a MeasurementManager and shares that manager's host.
 */
package app.measurement;

public class ServiceHolder extends HostComponent {
    public final MeasurementManager service;

    public ServiceHolder(MeasurementManager manager) {
        super(manager.host);
        this.service = manager;
    }
}

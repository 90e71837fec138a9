/*
 * Records every argument of an event logging call and, when run, passes them unchanged to the
 * dispatcher's logEvent.
 */
package app.measurement;

import android.os.Bundle;

public final class DelayedEventRunnable implements Runnable {

	public final boolean realtime;
	public final boolean deferred;
	public final boolean internal;

	public final String name;
    public final String origin;
    public final long timestamp;
    public final long previousTimestamp;
    public final Bundle params;

    public final EventDispatcher service;

    public DelayedEventRunnable(final EventDispatcher service, final String name, final String origin, final long timestamp, final long previousTimestamp, final Bundle params, final boolean realtime, final boolean deferred, final boolean internal) {
		this.name = name;
        this.origin = origin;
        this.timestamp = timestamp;
        this.previousTimestamp = previousTimestamp;
        // The bundle is stored by reference, so changes the caller makes before run are the ones
        // logged.
        this.params = params;
        this.realtime = realtime;
        this.deferred = deferred;
        this.internal = internal;

        this.service = service;
    }

	@Override
    public final void run() {
        this.service.logEvent(this.name, this.origin, this.timestamp, this.previousTimestamp, this.params, this.realtime, this.deferred, this.internal);
    }
}

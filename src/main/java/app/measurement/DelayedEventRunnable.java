package app.measurement;

import android.os.Bundle;

/**
 * Logs one event later on the dispatcher with the values captured at construction.
 */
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

    public DelayedEventRunnable(final EventDispatcher service, final String callerPackage, final String name, final long timestamp, final long delta, final Bundle m, final boolean flag1, final boolean flag2, final boolean flag3) {
		// The first string parameter is stored as name and the second as origin, and both are
		// passed on to logEvent in that order.
		this.name = callerPackage;
        this.origin = name;
        this.timestamp = timestamp;
        this.previousTimestamp = delta;
        this.params = m;
        this.realtime = flag1;
        this.deferred = flag2;
        this.internal = flag3;

        this.service = service;
    }

	@Override
    public final void run() {
        this.service.logEvent(this.name, this.origin, this.timestamp, this.previousTimestamp, this.params, this.realtime, this.deferred, this.internal);
    }
}

/*
 * Measures how long a screen has been exposed and logs that duration as an engagement event, using
 * elapsed-realtime timestamps passed in by the caller. exposureStart marks where the current
 * exposure began, and lastRecorded marks where the last reported interval ended. Each recorded
 * engagement advances exposureStart, advances lastRecorded unless the event is suppressed, and
 * reschedules tickListener.
 */
package app.measurement;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.Objects;

public final class UserEngagementTimer {
    public final ServiceContext context;
    public long exposureStart;
    public long lastRecorded;
    public final TickListener tickListener;

    public UserEngagementTimer(ServiceContext context) {
        this.context = context;
        AppMeasurementHost host;
        this.tickListener = new TickListener(this, host = (AppMeasurementHost)context.host);
        Objects.requireNonNull(host.clock);
        // Both marks start from the same elapsed-realtime reading, so the first interval counts
        // from construction.
        long now = SystemClock.elapsedRealtime();
        this.exposureStart = now;
        this.lastRecorded = now;
    }

    /**
     * Must be called where the checks in checkThread and checkReady pass. It returns false without
     * touching either mark when the exposure is under 1000 ms and ignoreMinimum is false.
     */
    public final boolean recordEngagement(long now, boolean ignoreMinimum, boolean suppressEvent) {
        ServiceContext context = this.context;
        context.checkThread();
        context.checkReady();
        AppMeasurementHost host = (AppMeasurementHost)context.host;
        boolean enabled = host.isEnabled();
        HostLogger logger = host.logger;
        if (enabled) {
            MeasurementPrefs prefs = host.prefs;
            AppMeasurementHost.ensureInitialized(prefs);
            TimeRecord timeRecord = prefs.engagementTimestamp;
            Objects.requireNonNull(host.clock);
            // The wall-clock timestamp is stored before the minimum check, so it is updated even
            // when no event follows.
            timeRecord.set(System.currentTimeMillis());
        }
        // Example: exposureStart 5000 and now 5600 give 600, which is below 1000, so nothing is
        // recorded unless ignoreMinimum is true.
        long elapsed = now - this.exposureStart;
        if (!ignoreMinimum && elapsed < 1000L) {
            AppMeasurementHost.ensureActive(logger);
            logger.verboseLog.logValue(elapsed, "Screen exposed for less than 1000 ms. Event not sent. time");
            return false;
        }
        // With suppressEvent false, the reported duration is measured from lastRecorded rather
        // than exposureStart. With it true, the exposure length is logged and lastRecorded stays
        // as it was.
        if (!suppressEvent) {
            elapsed = now - this.lastRecorded;
            this.lastRecorded = now;
        }
        AppMeasurementHost.ensureActive(logger);
        logger.verboseLog.logValue(elapsed, "Recording user engagement, ms");
        Bundle bundle = new Bundle();
        bundle.putLong("_et", elapsed);
        boolean screenFlag = !host.config.featureEnabled();
        InteractionTracker tracker = host.interactionTracker;
        AppMeasurementHost.ensureRegistered(tracker);
        BundleUtils.putScreenParams(tracker.getCurrentScreen(screenFlag), bundle, true);
        if (!suppressEvent) {
            EventDispatcher dispatcher = host.eventDispatcher;
            AppMeasurementHost.ensureRegistered(dispatcher);
            dispatcher.logEvent("auto", bundle, "_e");
        }
        // exposureStart is reset and the limiter is cancelled before it is rescheduled, so the
        // next exposure and the next tick both count from this call.
        this.exposureStart = now;
        RateLimiter limiter = this.tickListener;
        limiter.cancel();
        limiter.schedule((Long)MeasurementConstants.engagementInterval.get(null));
        return true;
    }
}

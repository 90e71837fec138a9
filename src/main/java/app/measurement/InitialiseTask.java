/*
 * A RateLimiter whose execute step hands off to the dispatcher's runScheduledWork; the scheduler
 * goes to the superclass.
 */
package app.measurement;

import java.util.Objects;

public final class InitialiseTask extends RateLimiter {
    public final EventDispatcher dispatcher;

    public InitialiseTask(EventDispatcher dispatcher, TaskScheduler scheduler) {
        super(scheduler);
        Objects.requireNonNull(dispatcher);
        this.dispatcher = dispatcher;
    }

    @Override
    public final void execute() {
        this.dispatcher.runScheduledWork();
    }
}

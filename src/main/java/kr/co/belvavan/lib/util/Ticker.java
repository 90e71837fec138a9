package kr.co.belvavan.lib.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs TickListeners on background timer threads. A listener scheduled under an id ticks every
 * {@link TickListener#period} seconds until that id is cancelled or scheduled again; delay() uses
 * one shared id, so delay(ms) alone cancels what the last delay(ms, listener) set up.
 */
public final class Ticker {

    /**
     * All delay() calls share this id, so ids passed to schedule should not be -1.
     */
    static final int DELAY_ID = -1;

    /**
     * Read and written only inside synchronized static methods, so the class lock guards it.
     */
    static final Map<Integer, Timer> timers = new HashMap<>();

    public static class TickListener {
        public final int period;
        public int ticks;

        public TickListener() {
            this(1);
        }

        public TickListener(int period) {
            this.period = period;
        }

        /** Resets the tick count; returns this so it can be handed on in one call. */
        public TickListener init() {
            ticks = 0;
            return this;
        }

        public void onTick() {
            ticks++;
        }
    }

    /** Ticks the listener under id every period seconds, the first tick one period from now. */
    public static void schedule(int id, TickListener listener) {
        // A period of 3, for example, gives the first tick at 3000 ms and then one every 3000 ms.
        schedule(id, listener.period * 1000L, listener);
    }

    public static synchronized void cancel(int id) {
        Timer timer = timers.remove(id);
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Ticks the listener every period seconds, the first tick after delayMs. */
    public static void delay(long delayMs, TickListener listener) {
        schedule(DELAY_ID, delayMs, listener);
    }

    /** Drops the pending delayed listener, if any. */
    public static void delay(long delayMs) {
        cancel(DELAY_ID);
    }

    /**
     * An interrupt ends the sleep early and is not passed on.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignore) {
        }
    }

    static synchronized void schedule(int id, long delayMs, TickListener listener) {
        // Cancelling first keeps one timer per id, so a rescheduled listener stops its earlier
        // one.
        cancel(id);
        // Daemon threads, so a pending tick never keeps the process alive.
        Timer timer = new Timer("Ticker-" + id, true);
        timers.put(id, timer);
        // Timer rejects a period of zero or less, so such listeners tick every second instead.
        timer.schedule(task(listener), delayMs, Math.max(1, listener.period) * 1000L);
    }

    static TimerTask task(final TickListener listener) {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, not the main thread.
                listener.onTick();
            }
        };
    }
}

/*
 * Plain mutable holder for call counts, failures, latency extremes and sum, and a last timestamp,
 * with no synchronization.
 */
package app.measurement;

public final class SessionCounters {
    public long failures;
    public long totalCalls;
    public long maxLatency;
    public long minLatency;
    public long sumLatency;
    public long count;
    public long lastTimestamp;
}

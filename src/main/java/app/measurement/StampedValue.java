/*
 * Immutable record of a name, an enabled flag and a millisecond time; note that the constructor
 * takes them in reverse order.
 */
package app.measurement;

public final class StampedValue
{
    public final String name;
    public final boolean enabled;
    public final long timeMillis;
    
    public StampedValue(final long stamp, final boolean enabled, final String name) {
        this.name = name;
        this.enabled = enabled;
        this.timeMillis = stamp;
    }
}

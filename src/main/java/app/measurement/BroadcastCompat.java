/*
 * Static pass-throughs for two platform calls: creating basic BroadcastOptions, and registering a
 * listener that receives the context's device id as an int on the given executor.
 */
package app.measurement;

import android.app.BroadcastOptions;
import android.content.Context;

import java.util.concurrent.Executor;
import java.util.function.IntConsumer;

public final class BroadcastCompat {
    public static BroadcastOptions makeBasicBroadcastOptions() {
        return BroadcastOptions.makeBasic();
    }

    public static void registerDeviceIdListener(Context context, Executor executor, IntConsumer listener) {
        context.registerDeviceIdChangeListener(executor, listener);
    }
}

package app.measurement;

import android.app.BroadcastOptions;
import android.content.Context;

import com.google.android.gms.internal.ads.kd3;
import com.google.android.gms.internal.ads.ld3;

/**
 * Platform calls that need newer API levels; callers check the version first.
 */
public final class BroadcastCompat {
    public static BroadcastOptions makeBasicBroadcastOptions() {
        return BroadcastOptions.makeBasic();
    }

    /**
     * Registers the listener to run on the given executor when the device id changes.
     */
    public static void registerDeviceIdListener(Context context, ld3 executor, kd3 listener) {
        context.registerDeviceIdChangeListener(executor, listener);
    }
}

/*
 * Restarts EdgeService when the device finishes booting or when a broadcast with the app's own
 * destroy-preventor action arrives; any other action is ignored.
 */
package kim.uno.s8;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class EdgeBootReceiver extends BroadcastReceiver
{
    /**
     * This method is called when the BroadcastReceiver is receiving an Intent broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // Intrinsics.areEqual compares null-safely, so an intent without an action simply starts
        // nothing.
        if (Intrinsics.areEqual("android.intent.action.BOOT_COMPLETED", intent.getAction())
            || Intrinsics.areEqual("kim.uno.s8.EDGE_SERIVCE_DESTROY_PREVENTOR", intent.getAction())) {
            context.startService(new Intent(context, EdgeService.class));
        }
    }
}

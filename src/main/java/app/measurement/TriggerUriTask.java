/*
 * Asks the binder's manager for the trigger URIs of an app, after checking it is initialized, and
 * passes the list to the callback. A RemoteException from the delivery is logged with the app id
 * through the manager's error logger and is not thrown.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzr;

import java.util.List;

public final class TriggerUriTask implements Runnable {

    public final String appId;
    public final ServiceBinder owner;
    public final zzr appInfo;
    public final Bundle params;
    public final TriggerUriCallback callback;

    public TriggerUriTask(ServiceBinder binder, zzr appInfo, Bundle bundle, TriggerUriCallback callback, String str) {
        this.owner = binder;
        this.appInfo = appInfo;
        this.params = bundle;
        this.callback = callback;
        this.appId = str;
    }

    @Override
    public final void run() {
        TriggerUriCallback callback = this.callback;
        ServiceBinder binder = this.owner;
        MeasurementManager manager = binder.manager;
        manager.verifyInitialized();
        // Exceptions from getTriggerUris are not caught here, so they leave run without reaching
        // the callback.
        List triggerUris = manager.getTriggerUris(this.params, this.appInfo);
        try {
            callback.deliver(triggerUris);
        } catch (RemoteException e) {
            binder.manager.getLogger().error.logTwo(this.appId, "Failed to return trigger URIs for app", e);
        }
    }
}

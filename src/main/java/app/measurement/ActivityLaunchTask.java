/*
 * Wraps two different deferred actions behind one Runnable, and the constructor used picks between
 * them. The Activity-and-map constructor sets mode 1, which builds an intent from the map and the
 * two strings and starts it for a result. The service constructor sets mode 0, which sends the two
 * strings, newly built app info and a result receiver to a PropertyBridge service call. The
 * activity and source fields hold different types in each mode, so run casts them back according
 * to mode.
 */
package app.measurement;

import android.app.Activity;

import com.google.android.gms.internal.measurement.d9_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Map;

import ui.IntentBuilder;

public final class ActivityLaunchTask implements Runnable {
    /**
     * Selects the branch in run: 0 makes the service call, and any other value, in practice 1,
     * launches the activity.
     */
    public final int mode;
    public final Object activity;
    public final String eventName;
    public final String eventOrigin;
    public final Object source;

    public ActivityLaunchTask(Activity activity, String str, String str2, Map map) {
        this.mode = 1;
        this.activity = activity;
        this.eventName = str;
        this.eventOrigin = str2;
        this.source = map;
    }

    public ActivityLaunchTask(AppMeasurementDynamiteService appMeasurementDynamiteService, d9_2 resultReceiver, String str, String str2) {
        this.mode = 0;
        this.activity = resultReceiver;
        this.eventName = str;
        this.eventOrigin = str2;
        this.source = appMeasurementDynamiteService;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PropertyBridge propertyBridge = ((AppMeasurementDynamiteService) this.source).q.getPropertyBridge();
                d9_2 resultReceiver = (d9_2) this.activity;
                propertyBridge.checkOnThread();
                propertyBridge.checkInitialized();
                zzr appInfo = propertyBridge.buildAppInfo(false);
                propertyBridge.runWithService(new ServiceCallTask(propertyBridge, this.eventName, this.eventOrigin, appInfo, resultReceiver));
                return;
            default:
                ((Activity) this.activity).startActivityForResult(IntentBuilder.build((Map) this.source, this.eventName, this.eventOrigin), 0);
                return;
        }
    }
}

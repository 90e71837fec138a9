/*
 * Declares the measurement service as an IInterface, so an implementation can sit behind a Binder.
 * Most calls take the app info object for the calling app. Several return lists, bytes or metadata
 * directly, and two return their results through callbacks.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.measurement.internal.zzaf;
import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzao;
import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzoo;
import com.google.android.gms.measurement.internal.zzpl;
import com.google.android.gms.measurement.internal.zzr;

import java.util.List;

public interface IMeasurementService extends IInterface {
    void logEvent(zzbh zzbhVar, zzr zzrVar);

    void setDefaultEventParams(Bundle bundle, zzr zzrVar);

    void resetAppData(zzr zzrVar);

    String getAppInstanceId(zzr zzrVar);

    List getUserPropertiesByOrigin(String str, String str2, String str3);

    void onAppForeground(zzr zzrVar);

    void prepareAppForUpload(zzr zzrVar);

    void startApp(zzr zzrVar);

    void uploadBatch(zzpl zzplVar, zzr zzrVar);

    void uninstallApp(zzr zzrVar);

    void registerApp(zzr zzrVar);

    void logEventTimestamp(long j, String str, String str2, String str3);

    zzao getAppMetadata(zzr zzrVar);

    /**
     * The results go back through the callback, not a return value.
     */
    void sendBundleWithCallback(zzr zzrVar, Bundle bundle, TriggerUriCallback callback);

    void endSession(zzr zzrVar);

    byte[] getEventBytes(zzbh zzbhVar, String str);

    List getUserProperties(String str, boolean z, String str2, String str3);

    void registerListener(zzr zzrVar, zzaf zzafVar);

    void storeConditionalEvent(zzah zzahVar, zzr zzrVar);

    List getUserPropertiesForApp(String str, String str2, boolean z, zzr zzrVar);

    /**
     * The outcome is delivered through the RemoteCallback.
     */
    void fetchConfig(zzr zzrVar, zzoo zzooVar, RemoteCallback remoteCallback);

    List getConditionalUserProperties(String str, String str2, zzr zzrVar);
}

/*
 * Handles a broadcast whose "referrer" extra is URL-decoded as UTF-8 and given to
 * DeepLinkHandler.handleReferrer. After that, unless the extra was missing, the same context and
 * intent are forwarded to every class named in this receiver's manifest meta-data. Each class is
 * loaded by reflection, built with a no-argument constructor, and its onReceive is called.
 */
package io.jalvato;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import io.jalvato.deeplink.handler.DeepLinkHandler;
import io.jalvato.util.log.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLDecoder;

/**
 * Receiver that refers to metadata and handles deferred links.
 * <p/>Every meta-data value of this receiver is taken as the name of a class with a
 * no-argument constructor and an {@code onReceive(Context, Intent)} method, which is
 * called with the received intent.
 */
public class DeferredLinkReceiver extends BroadcastReceiver {
    /**
     * Reads metadata and dispatches the intent to other receivers
     *
     * @param context {@link Context}
     * @param intent  {@link Intent}
     */
    public void dispatchToMetaDataReceivers(Context context, Intent intent) {
        // One try wraps the whole loop, so an exception from any entry is logged and the remaining
        // entries are skipped.
        try {
            ComponentName component = new ComponentName(context, DeferredLinkReceiver.class);
            ActivityInfo activityInfo =
                    context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
            Bundle metaData = activityInfo.metaData;
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    String className = metaData.getString(key);
                    Class<?> receiverClass = Class.forName(className);
                    Constructor<?>[] constructors = receiverClass.getDeclaredConstructors();
                    Constructor<?> constructor = null;
                    // Stops at the first constructor with no parameters; if there is none, the
                    // last constructor examined stays selected and the argument-less newInstance
                    // call fails.
                    for (int i = 0; i < constructors.length; i++) {
                        constructor = constructors[i];
                        Type[] types = constructor.getGenericParameterTypes();

                        if (types.length == 0)
                            break;
                    }
                    // Allows private or package-private constructors to be invoked.
                    constructor.setAccessible(true);
                    Object receiver = constructor.newInstance();
                    // getMethod only finds a public onReceive(Context, Intent), including one that
                    // is inherited.
                    Method onReceive = receiverClass.getMethod("onReceive", Context.class, Intent.class);
                    onReceive.invoke(receiver, context, intent);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("JalvaTo", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.d("JalvaTo", "Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the intent has no extras, getExtras() returns null and the resulting
            // NullPointerException is caught below.
            String referrer = intent.getExtras().getString("referrer");
            if (referrer == null) {
                Logger.warn("Got a deferred deep link but no referrer.");
                return;
            }

            referrer = URLDecoder.decode(referrer, "UTF-8");
            DeepLinkHandler.handleReferrer(referrer);
        } catch (Exception e) {
            Logger.warn("Failed to parse deferred deep link from Play Store.", e);
        }

        // Runs after handling succeeds or an exception is caught, but not after the early return
        // for a missing referrer.
        dispatchToMetaDataReceivers(context, intent);
    }
}

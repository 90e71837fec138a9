/*
 * Adapts a single delegate object to three callback interfaces, each casting the delegate to the
 * type it needs. A given instance therefore works only for the interface that matches how it was
 * built. One constructor builds the delegate from a chain of providers over a module binding, one
 * stores any object, and the no-argument one builds a Handler on the main looper. onComplete
 * forwards upload results, c inspects a task's exception, and zzb builds an object around the
 * delegate.
 */
package app.measurement;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.internal.ads.c70;
import com.google.android.gms.internal.ads.zr0;
import com.google.android.gms.internal.consent_sdk.ua;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public final class ResultMapper implements NetworkCallback, ua, d5.b_2 {
    /**
     * Its runtime type must match the method used: UploadManager for onComplete, u4.k_2 for c and
     * f4_2 for zzb. A mismatch fails with ClassCastException.
     */
    public final Object delegate;

    public ResultMapper(ComponentModule module) {
        ModuleBinding binding = new ModuleBinding(7, module);
        // Each provider feeds the next one. The binding goes into the base and linked providers,
        // those two go with the binding into the merged one, and that one goes into the final
        // delegate.
        i6.c_2 baseProvider = i6.b_2.a(new p2.j(8, binding));
        i6.c_2 combinedProvider = i6.b_2.a(new zr0(binding, baseProvider));
        i6.c_2 linkedProvider = i6.b_2.a(new BindingProvider(binding));
        i6.c_2 mergedProvider = i6.b_2.a(new h6.g_2(combinedProvider, linkedProvider, binding));
        this.delegate = i6.b_2.a(new c70(14, mergedProvider));
    }

    public ResultMapper(Object object) {
        this.delegate = object;
    }

    // Builds a handler on the main looper that is not bound to vsync.
    public ResultMapper() {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler;
        // From API 28 the platform helper is used. Older versions reach the Handler(Looper,
        // Callback, boolean) constructor, which is not public in the SDK, through reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            handler = m0.g_2.a(mainLooper);
        } else {
            try {
                handler = (Handler)Handler.class
                        .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                        .newInstance(mainLooper, null, Boolean.TRUE);
            }
            catch (IllegalAccessException | InstantiationException | NoSuchMethodException exception) {
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", exception);
                // If the constructor cannot be found or called, a plain Handler on the main looper
                // is used instead.
                handler = new Handler(mainLooper);
            }
            catch (InvocationTargetException invocationTargetException) {
                // An exception thrown inside the constructor is unwrapped: unchecked ones are
                // rethrown as they are, and others are wrapped in RuntimeException.
                Throwable cause = invocationTargetException.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException)cause;
                }
                if (cause instanceof Error) {
                    throw (Error)cause;
                }
                throw new RuntimeException(cause);
            }
        }
        this.delegate = handler;
    }

    @Override
    public final void onComplete(String string, int status, Throwable throwable, byte[] byArray, Map map) {
        ((UploadManager)this.delegate).onUploadComplete(string, status, throwable, byArray, map);
    }

    @Override
    public final Object c(d5.h_2 task) {
        u4.k_2 client = (u4.k_2)this.delegate;
        // Only a task for which both l() and j() are false has its exception examined; any other
        // task is returned unchanged.
        if (!task.l() && !task.j()) {
            Exception exception = task.h();
            if (exception instanceof ApiException) {
                int statusCode = ((ApiException)exception).q.q;
                // Status codes 43001, 43002, 43003 and 17 swap in the task from client.b.a().
                // 43000 and 15 become failed tasks with a readable message. Every other code, and
                // any error that is not an ApiException, keeps the original task.
                if (statusCode != 43001 && statusCode != 43002 && statusCode != 43003 && statusCode != 17) {
                    if (statusCode == 43000) {
                        return d5.k_2.d(new Exception("Failed to get app set ID due to an internal error. Please try again later."));
                    }
                    if (statusCode == 15) {
                        return d5.k_2.d(new Exception("The operation to get app set ID timed out. Please try again later."));
                    }
                } else {
                    task = client.b.a();
                }
            }
        }
        return task;
    }

    @Override
    public final Object zzb() {
        com.google.android.gms.internal.consent_sdk.m0_2 factory = com.google.android.gms.internal.consent_sdk.n0_2.b;
        com.google.android.gms.internal.consent_sdk.e_2.a(factory);
        return new com.google.android.gms.internal.consent_sdk.p_2((com.google.android.gms.internal.ads.f4_2)this.delegate, factory);
    }
}

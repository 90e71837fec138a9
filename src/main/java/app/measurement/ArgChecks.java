/*
 * Groups small static helpers with an instance that supplies values by type code. The helpers
 * cover argument checks, reading and writing Bundle values, and awaiting a task from a coroutine.
 * The static methods share no state. Each instance works both as a ValueSupplier, whose get()
 * reads a flag value chosen by its type, and as a zzq, whose zza turns an IBinder into a local
 * interface or a new dz built on the binder. The static constants give callers shared instances,
 * so they need not build new ones.
 */
package app.measurement;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.ads.internal.util.client.zzq;
import com.google.android.gms.internal.ads.dz;
import com.google.android.gms.internal.ads.ez;
import com.google.android.gms.internal.ads.fz;

import java.util.List;
import java.util.concurrent.CancellationException;

public final class ArgChecks implements ValueSupplier, zzq {
    /**
     * Selects the branch in get(). The values 0 and 1 have their own cases, and every other value,
     * including 2 and 4, takes the default case.
     */
    public final int type;
    public static final ArgChecks CHECK_ZERO = new ArgChecks(0);
    public static final ArgChecks CHECK_ONE = new ArgChecks(1);
    public static final ArgChecks CHECK_TWO = new ArgChecks(2);
    public static final ArgChecks CHECK_FOUR = new ArgChecks(4);

    public ArgChecks(int type) {
        this.type = type;
    }

    /**
     * When task.k() is true, the task's outcome is returned or thrown at once. Otherwise a
     * continuation is set up, a listener is registered on the task, and the value of
     * continuation.r() is returned, which can be the suspension marker rather than a final value.
     * Any throwable, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static final Object awaitTask(d5.h_2 task, q8.f_2 completion) {
        try {
            if (task.k()) {
                Exception exception = task.h();
                // A stored exception is checked before j(), so an outcome that has both reports
                // the exception and not a cancellation.
                if (exception != null) {
                    throw exception;
                }
                if (task.j()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                }
                return task.i();
            }
            j9.i_2 continuation = new j9.i_2<>(1, CoroutineUtils.intercepted(completion));
            continuation.s();
            TaskCompletionListener listener = new TaskCompletionListener(continuation);
            task.b(t9.a_2.q, listener);
            Object result = continuation.r();
            r8.a_2 suspended = r8.a_2.COROUTINE_SUSPENDED;
            return result;
        }
        catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw statement never completes. It only lets the
            // compiler see that the method cannot fall through.
            throw sneakyThrow(thrown);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (condition) {
            return;
        }
        throw new IllegalArgumentException(message);
    }

    public static void checkNonNegative(int value) {
        if (value >= 0) {
            return;
        }
        throw new IllegalArgumentException();
    }

    public static void checkNotNull(Object reference, String message) {
        if (reference != null) {
            return;
        }
        throw new NullPointerException(message);
    }

    /**
     * Accepts 1 and above. For example, 0 or -3 fail with a message that includes the given
     * number.
     */
    public static final void checkPositive(int parallelism) {
        if (parallelism >= 1) {
            return;
        }
        String message = a7.a_2.b(parallelism, "Expected positive parallelism level, but got ");
        throw new IllegalArgumentException(message.toString());
    }

    /**
     * Stores the value under the fixed key "value". Double and Long keep their numeric type, and
     * anything else is stored as its toString() text, so an Integer 5 becomes the string "5". A
     * null object fails with NullPointerException at toString().
     */
    public static void putValue(Bundle bundle, Object object) {
        String string = "value";
        boolean isDouble = object instanceof Double;
        if (isDouble) {
            double doubleValue = (Double)object;
            bundle.putDouble(string, doubleValue);
            return;
        }
        boolean isLong = object instanceof Long;
        if (isLong) {
            long longValue = (Long)object;
            bundle.putLong(string, longValue);
            return;
        }
        bundle.putString(string, object.toString());
    }

    /**
     * Returns defaultValue when the key is absent or mapped to null. Otherwise the stored value
     * must be an instance of expectedType or a subclass of it, or an IllegalStateException names
     * the key and both class names. For example, a Long stored where String is expected throws,
     * while an Integer where Number is expected passes.
     */
    public static Object getValue(Bundle bundle, String key, Class expectedType, Object defaultValue) {
        Object value = bundle.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (!expectedType.isAssignableFrom(value.getClass())) {
            String expectedName = expectedType.getCanonicalName();
            String actualName = value.getClass().getCanonicalName();
            String message = com.google.android.gms.common.internal.i_2.c(new StringBuilder("Invalid conditional user property field type. '")
                    .append(key).append("' expected [").append(expectedName).append("] but was ["), actualName, "]");
            throw new IllegalStateException(message);
        }
        return value;
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 0: {
                boolean enabled = ((com.google.android.gms.internal.measurement.c5_2)com.google.android.gms.internal.measurement.b5_2.r.q.q).zza();
                return new Boolean(enabled);
            }
            case 1: {
                List flags = MeasurementConstants.flags;
                return com.google.android.gms.internal.measurement.v4_2.r.get().l();
            }
            default: {
                List flags = MeasurementConstants.flags;
                return com.google.android.gms.internal.measurement.k6_2.r.get().zzb();
            }
        }
    }

    @Override
    public Object zza(Object object) {
        // The argument must be an IBinder or null; any other type fails the cast with
        // ClassCastException.
        IBinder iBinder = (IBinder)object;
        int descriptorIndex = ez.q;
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
        // A local interface that already implements fz is returned directly; any other binder gets
        // a new dz built around it.
        if (localInterface instanceof fz) {
            return (fz)localInterface;
        }
        return new dz(iBinder);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked because of erasure, so checked exceptions
        // pass through without a throws clause.
        throw (T)thrown;
    }
}

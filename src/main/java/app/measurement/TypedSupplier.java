/*
 * Supplies a flag value chosen by type code through get() and turns an IBinder into a zzdu through
 * zza. Two static helpers return the last element of a list and check for the main thread. The
 * static helpers keep no state.
 */
package app.measurement;

import android.app.Activity;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.ads.internal.client.zzdu;
import com.google.android.gms.ads.internal.util.client.zzq;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class TypedSupplier implements ValueSupplier, zzq {
    /**
     * The values 1 and 2 have their own cases in get(); 3, 5 and any other value use the default.
     */
    public final int type;
    public static final TypedSupplier SCALAR_ONE = new TypedSupplier(1);
    public static final TypedSupplier SCALAR_TWO = new TypedSupplier(2);
    public static final TypedSupplier SCALAR_THREE = new TypedSupplier(3);
    public static final TypedSupplier SCALAR_FIVE = new TypedSupplier(5);

    public TypedSupplier(int type) {
        this.type = type;
    }

    /**
     * Throws NoSuchElementException on an empty list rather than an index error; [a, b, c] gives
     * c.
     */
    public static Object getLast(ArrayList arrayList) {
        if (!arrayList.isEmpty()) {
            return arrayList.get(arrayList.size() - 1);
        }
        throw new NoSuchElementException();
    }

    public static final boolean isMainThread() {
        // True only when the calling thread's looper is the main looper. A thread with no looper
        // gets null, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 1: {
                List flags = MeasurementConstants.flags;
                return com.google.android.gms.internal.measurement.v4_2.r.get().zzN();
            }
            case 2: {
                List flags = MeasurementConstants.flags;
                return com.google.android.gms.internal.measurement.h6_2.r.get().zzc();
            }
            default: {
                List flags = MeasurementConstants.flags;
                return ((com.google.android.gms.internal.measurement.h7_2)com.google.android.gms.internal.measurement.g7_2.r.q.q).zzb();
            }
        }
    }

    @Override
    public Object zza(Object object) {
        IBinder iBinder = (IBinder)object;
        // A null binder gives null. An in-process zzdu is returned directly; otherwise a new zzdu
        // is built on the binder.
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOutOfContextTesterCreator");
        if (localInterface instanceof zzdu) {
            return (zzdu)localInterface;
        }
        return new zzdu(iBinder);
    }

    public Activity getActivity() {
        throw null;
    }

    public void setOffset(b6.n_2 path, float x, float y) {
        throw null;
    }
}

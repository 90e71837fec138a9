/*
 * Holds static helpers for mapping primitive classes to wrapper classes, looking up a small
 * ordinal and growing a capacity. The class also has an instance role: a ValueSupplier reading one
 * of three flag values by type code, and a zzq turning an IBinder into a zzci. The static helpers
 * keep no state.
 */
package app.measurement;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzci;
import com.google.android.gms.ads.internal.util.client.zzq;

import java.util.List;

public class PrimitiveUtils implements ValueSupplier, zzq {
    /**
     * The values 0 and 1 have their own cases in get(); 2, 4 and any other value use the default.
     */
    public final int type;
    public static final PrimitiveUtils FACTORY_ZERO = new PrimitiveUtils(0);
    public static final PrimitiveUtils FACTORY_ONE = new PrimitiveUtils(1);
    public static final PrimitiveUtils FACTORY_TWO = new PrimitiveUtils(2);
    public static final PrimitiveUtils FACTORY_FOUR = new PrimitiveUtils(4);

    public PrimitiveUtils(int type) {
        this.type = type;
    }

    /**
     * Returns the wrapper for each of the nine primitive types, void included. Any other class,
     * such as String.class, comes back unchanged.
     */
    public static Class boxedClass(Class class_) {
        if (class_ == int.class) {
            return Integer.class;
        }
        if (class_ == float.class) {
            return Float.class;
        }
        if (class_ == byte.class) {
            return Byte.class;
        }
        if (class_ == double.class) {
            return Double.class;
        }
        if (class_ == long.class) {
            return Long.class;
        }
        if (class_ == char.class) {
            return Character.class;
        }
        if (class_ == boolean.class) {
            return Boolean.class;
        }
        if (class_ == short.class) {
            return Short.class;
        }
        if (class_ == void.class) {
            return Void.class;
        }
        return class_;
    }

    /**
     * Returns ordinal + 1 for ordinals 0 to 2, so 1 gives 2. Any other ordinal, negative ones
     * included, gives 1.
     */
    public static int findSmallestOf(int ordinal) {
        int[] values = new int[]{1, 2, 3};
        for (int index = 0; index < 3; index++) {
            int value = values[index];
            int valueOrdinal = value - 1;
            if (value == 0) throw null;
            if (valueOrdinal == ordinal) {
                return value;
            }
        }
        return 1;
    }

    /**
     * Keeps oldCapacity when it already meets minCapacity. Otherwise it grows by half plus one,
     * and if that still falls short, it uses twice the highest power of two at or below
     * minCapacity - 1.
     */
    public static int newCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity >= 0) {
            if (minCapacity <= oldCapacity) {
                return oldCapacity;
            }
            // Example: oldCapacity 10 and minCapacity 12 give 10 + 5 + 1 = 16. With minCapacity
            // 40, 16 is too small, highestOneBit(39) is 32, and the result is 64.
            int capacity = oldCapacity + (oldCapacity >> 1) + 1;
            if (capacity < minCapacity) {
                int highestOneBit = Integer.highestOneBit(minCapacity - 1);
                capacity = highestOneBit + highestOneBit;
            }
            // Growth that overflows int becomes negative and is clamped to Integer.MAX_VALUE.
            if (capacity < 0) {
                return Integer.MAX_VALUE;
            }
            return capacity;
        }
        // A negative minCapacity is rejected rather than treated as a size.
        throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 0: {
                List flags = MeasurementConstants.flags;
                return com.google.android.gms.internal.measurement.v4_2.r.get().zzf();
            }
            case 1: {
                List flags = MeasurementConstants.flags;
                // The value from zzz() is cast to int before boxing, so this case returns an
                // Integer.
                return (int)com.google.android.gms.internal.measurement.v4_2.r.get().zzz();
            }
            default: {
                List flags = MeasurementConstants.flags;
                return ((com.google.android.gms.internal.measurement.d7_2)com.google.android.gms.internal.measurement.c7_2.r.q.q).zza();
            }
        }
    }

    @Override
    public Object zza(Object object) {
        IBinder iBinder = (IBinder)object;
        // A null binder gives null. A local zzci is returned as it is; otherwise a new zzci is
        // built on the binder.
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdPreloaderCreator");
        if (localInterface instanceof zzci) {
            return (zzci)localInterface;
        }
        return new zzci(iBinder);
    }
}

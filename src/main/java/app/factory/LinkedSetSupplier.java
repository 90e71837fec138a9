package app.factory;

import com.google.android.gms.internal.ads.pb1;

import java.util.LinkedHashSet;

public final class LinkedSetSupplier implements ObjectSupplier {

    /**
     * capacity is only the builder's initial capacity, so the message is prefix followed by value,
     * e.g. (16, 3, "n=", tag) logs "n=3".
     */
    public static void logFormatted(int capacity, int value, String prefix, String tag) {
        pb1.c(tag, new StringBuilder(capacity).append(prefix).append(value).toString());
    }

    @Override
    public final Object create() {
        return new LinkedHashSet();
    }
}

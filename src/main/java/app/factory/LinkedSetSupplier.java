package app.factory;

import com.google.android.gms.internal.ads.pb1;

import java.util.LinkedHashSet;

public final class LinkedSetSupplier implements ObjectSupplier {

    /**
     * a is only the builder's initial capacity, so the message is str followed by b, e.g. (16, 3,
     * "n=", tag) logs "n=3".
     */
    public static void logFormatted(int a, int b, String str, String str2) {
        pb1.c(str2, new StringBuilder(a).append(str).append(b).toString());
    }

    @Override
    public final Object create() {
        return new LinkedHashSet();
    }
}

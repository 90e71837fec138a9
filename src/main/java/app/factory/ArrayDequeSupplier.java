/*
 * Supplies a fresh empty ArrayDeque on each create() call, and carries static helpers for a
 * state-name lookup, size doubling, string concatenation and one settings registration.
 */
package app.factory;

import com.google.android.gms.internal.measurement.r2_2;

import java.util.ArrayDeque;

import kim.uno.s8.item.SpecificSettings;

public final class ArrayDequeSupplier implements ObjectSupplier {

    /**
     * Values 1 to 4 map to fixed names; any other value reaches throw null, which raises a
     * NullPointerException.
     */
    public static String stateName(int i) {
        switch (i) {
            case 1: return "beginToRender";
            case 2: return "definedByJavascript";
            case 3: return "onePixel";
            case 4: return "unspecified";
            default: throw null;
        }
    }

    public static r2_2 doubleSize(r2_2 list) {
        int size = list.size();
        // Passes twice the current size to m, e.g. size 5 gives m(10); a size above
        // Integer.MAX_VALUE / 2 wraps to a negative argument.
        return list.m(size + size);
    }

    public static String concatWithInt(int i, String a, String b) {
        // Puts i between a and b, e.g. (7, "v", "x") gives "v7x".
        return new StringBuilder(a).append(i).append(b).toString();
    }

    public static String concat(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    public static void registerDynamicIsland(SpecificSettings specificSettings) {
        // Installs a new empty ValueMap on each call.
        specificSettings.setAppleDynamicIsland(new collection.ValueMap<>());
    }

    @Override
    public final Object create() {
        return new ArrayDeque();
    }

}

/*
 * Supplies an empty TreeMap on each create() call, plus a StringBuilder starter and a settings
 * registration that installs a new empty ValueMap.
 */
package app.factory;

import java.util.TreeMap;

import kim.uno.s8.item.SpecificSettings;

public final class TreeMapSupplier implements ObjectSupplier {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static void registerDynamicIsland2(SpecificSettings settings) {
        settings.setAppleDynamicIsland2(new collection.ValueMap<>());
    }

    @Override
    public final Object create() {
        // Natural ordering is used, so keys must be mutually Comparable or insertion throws
        // ClassCastException.
        return new TreeMap();
    }
}

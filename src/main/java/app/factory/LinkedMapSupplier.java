/*
 * Supplies an empty insertion-ordered LinkedHashMap on each create() call and can install a new
 * empty ValueMap on settings.
 */
package app.factory;

import java.util.LinkedHashMap;

import kim.uno.s8.item.SpecificSettings;

public final class LinkedMapSupplier implements ObjectSupplier {

    public static void registerSamsung(SpecificSettings specificSettings) {
        specificSettings.setSamsung(new collection.ValueMap<>());
    }

    @Override
    public final Object create() {
        return new LinkedHashMap();
    }
}

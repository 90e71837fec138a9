/*
 * Supplies an empty ConcurrentHashMap on each create() call, returns a registrar's components as
 * given, and holds string-building and settings-registration helpers.
 */
package app.factory;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kim.uno.s8.item.SpecificSettings;

public final class ConcurrentMapSupplier
        implements
        ObjectSupplier,
        ComponentRegistrarProcessor,
        TextInputLayout.f_2 {

    /**
     * The number follows the text, e.g. (5, "n=") gives "n=5".
     */
    public static String appendInt(int value, String str) {
        return new StringBuilder(str).append(value).toString();
    }

    public static void appendAll(
            StringBuilder stringBuilder,
            String str,
            int value,
            String str2,
            int value2
    ) {
        // Appends in argument order after any existing contents, e.g. ("w=", 3, ", h=", 4) adds
        // "w=3, h=4".
        stringBuilder.append(str);
        stringBuilder.append(value);
        stringBuilder.append(str2);
        stringBuilder.append(value2);
    }

    public static void registerPunch(SpecificSettings settings) {
        // Installs a new empty ValueMap on each call.
        settings.setPunch(new collection.ValueMap<>());
    }

    @Override
    public Object create() {
        // ConcurrentHashMap rejects null keys and values, so putting a null into it throws
        // NullPointerException.
        return new ConcurrentHashMap();
    }

    @Override // com.google.firebase.components.ComponentRegistrarProcessor
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        // The registrar's list is returned without being copied or filtered here.
        return componentRegistrar.getComponents();
    }
}

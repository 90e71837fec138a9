/*
 * Builds an empty EnumSet from a parameterized type, and as a success step hands a result to
 * FirebaseRemoteConfig; the one stored object is cast to whichever type each method needs.
 */
package app.factory;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonIOException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

public final class EnumSetSupplier implements ObjectSupplier, tasks.SuccessStep {
    private final Object type;

    public EnumSetSupplier(Object type) {
        this.type = type;
    }

    @Override
    public Object create() {
        Type type = (Type) this.type;
        // For EnumSet<Color> the first argument is Color.class and noneOf returns an empty set of
        // that enum; a raw type or a non-Class argument throws JsonIOException.
        if (!(type instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumSet type: " + type);
        }
        Type actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (actualTypeArguments instanceof Class) {
            return EnumSet.noneOf((Class) actualTypeArguments);
        }
        throw new JsonIOException("Invalid EnumSet type: " + type);
    }

    @Override
    public tasks.PendingResult then(Object result) {
        // Casts the stored object to FirebaseRemoteConfig and the result to Void, so a non-null
        // result of another type throws ClassCastException.
        return FirebaseRemoteConfig.h((FirebaseRemoteConfig) type, (Void) result);
    }
}

/*
 * Builds an empty EnumMap from a parameterized type, and as a deferred handler forwards a provider
 * to the crash-reporting proxy. The single stored object is cast to whatever type the called
 * method needs, so each instance works in only one of the two roles.
 */
package app.factory;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.gson.JsonIOException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;

public final class EnumMapSupplier implements ObjectSupplier, Deferred.DeferredHandler {
    private final Object type;

    public EnumMapSupplier(Object type) {
        this.type = type;
    }

    @Override
    public Object create() {
        Type type = (Type) this.type;
        // Only a parameterized type whose first argument is a Class works, e.g. EnumMap<Color,
        // String> gives new EnumMap(Color.class); a raw EnumMap, or a wildcard or type-variable
        // argument, throws JsonIOException.
        if (!(type instanceof ParameterizedType)) {
            throw new JsonIOException("Invalid EnumMap type: " + type);
        }
        Type actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (actualTypeArguments instanceof Class) {
            return new EnumMap((Class) actualTypeArguments);
        }
        throw new JsonIOException("Invalid EnumMap type: " + type);
    }

    @Override
    public void handle(Provider provider) {
        // Casts the stored object to the proxy and passes it, with the provider, to b.
        CrashlyticsNativeComponentDeferredProxy.b((CrashlyticsNativeComponentDeferredProxy) type, provider);
    }
}

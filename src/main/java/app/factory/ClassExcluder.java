/*
 * A Gson TypeAdapterFactory that decides for each raw class whether its values are dropped when
 * writing, reading, or both. create() asks excludeClass once per direction, then either returns
 * null or wraps the normal adapter, which the wrapper fetches lazily on first use. Both strategy
 * lists are the shared empty list, so in this class exclusion comes only from the rule for
 * non-static anonymous and local classes.
 */
package app.factory;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.a_2;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

public final class ClassExcluder implements TypeAdapterFactory, Cloneable {
    public static final ClassExcluder DEFAULT = new ClassExcluder();
    /**
     * Collections.EMPTY_LIST is immutable, so no strategy can be added and the loop in
     * excludeClass is skipped.
     */
    public final List<a_2> serializeStrategies = Collections.EMPTY_LIST;
    /**
     * Refers to the same list as serializeStrategies, so both directions see identical strategies.
     */
    public final List<a_2> deserializeStrategies = this.serializeStrategies;

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, reflect.TypeKey<T> typeToken) {
        Class<? super T> type = typeToken.rawType;
        final boolean shouldSkipSerialization = excludeClass(type, true);
        final boolean shouldSkipDeserialization = excludeClass(type, false);

        // A null return tells Gson this factory does not handle the type, so classes excluded in
        // neither direction pass to the next factory untouched.
        if (shouldSkipSerialization || shouldSkipDeserialization) {
            return new TypeAdapter<T>() {

                // Filled on first use instead of in create(); volatile so other threads see the
                // stored adapter. getDelegateAdapter skips this factory, so the wrapper never gets
                // itself back, and concurrent first calls only repeat the lookup.
                public volatile TypeAdapter<T> delegate;

                @Override
                public final T read(stream.JsonInput reader) {
                    if (!shouldSkipDeserialization) {
                        TypeAdapter<T> delegate = this.delegate;
                        if (delegate == null) {
                            delegate = gson.getDelegateAdapter(ClassExcluder.this, typeToken);
                            this.delegate = delegate;
                        }
                        return delegate.read(reader);
                    }
                    // skipValue consumes the whole value, nested objects included, so the reader
                    // stays positioned for the next token; the caller receives null.
                    reader.skipValue();
                    return null;
                }

                @Override
                public final void write(stream.JsonOutput writer, T value) throws IOException {
                    if (shouldSkipSerialization) {
                        // An excluded value is written as JSON null rather than left out.
                        writer.writeNull();
                        return;
                    }
                    TypeAdapter<T> delegate = this.delegate;
                    if (delegate == null) {
                        delegate = gson.getDelegateAdapter(ClassExcluder.this, typeToken);
                        this.delegate = delegate;
                    }
                    delegate.write(writer, value);
                }
            };
        }
        return null;
    }

    public final boolean excludeClass(Class<?> cls, boolean serialize) {
        // Non-enum anonymous or local classes are skipped when deserializing.
        if (!serialize && !Enum.class.isAssignableFrom(cls)) {
            reflection.ReflectionSupport.Accessor accessor = reflection.ReflectionSupport.accessor;
            // Only non-static anonymous or local classes match, e.g. an anonymous Runnable being
            // read returns true here, while the same class being written falls through to the
            // strategy check.
            if (!Modifier.isStatic(cls.getModifiers()) && (cls.isAnonymousClass() || cls.isLocalClass())) {
                return true;
            }
        }

        List<a_2> list = serialize ? this.serializeStrategies : this.deserializeStrategies;
        if (!list.isEmpty()) {
            for (a_2 strategy : list) {
                // Stops at the first strategy whose a() returns true; with no match or an empty
                // list the result is false.
                if (strategy.a()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public final Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the same strategy lists;
            // Cloneable is implemented, so the catch only satisfies the checked exception.
            return (ClassExcluder) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

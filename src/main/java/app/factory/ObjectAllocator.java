/*
 * Picks once, in its static initializer, how objects are instantiated, and publishes that choice
 * as the shared allocator. Three reflective routes are tried in order: Unsafe.allocateInstance,
 * ObjectStreamClass.newInstance with a constructor id, then ObjectInputStream.newInstance. A route
 * is taken only if every lookup in it succeeds, and any exception moves on to the next route.
 * FallbackAllocator is used when all three fail.
 */
package app.factory;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ObjectAllocator {
    public static final ObjectAllocator allocator;

    // Each way of creating an instance without calling a constructor is tried in turn.
    static {
        ObjectAllocator instance;
        try {
            Class unsafeClass = Class.forName("sun.misc.Unsafe");
            // theUnsafe is a private static field, so it is made accessible and then read with a
            // null receiver.
            Field f = unsafeClass.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            final Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            instance = new UnsafeInstanceAllocator(allocateInstance, unsafe);
        } catch (Exception e) {
            try {
                Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
                getConstructorId.setAccessible(true);
                // The id is looked up once, for Object.class, and stored in the allocator, so
                // later calls do not repeat this reflection.
                final int constructorId = (Integer) getConstructorId.invoke(null, Object.class);
                final Method newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, int.class);
                newInstance.setAccessible(true);
                instance = new ObjectStreamInstanceAllocator(constructorId, newInstance);
            } catch (Exception streamError) {
                try {
                    Method newInstance2 = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
                    newInstance2.setAccessible(true);
                    // The catch clauses discard their exceptions, so nothing records why an
                    // earlier route failed.
                    instance = new ObjectInputStreamAllocator(newInstance2);
                } catch (Exception inputStreamError) {
                    instance = new FallbackAllocator();
                }
            }
        }
        // Assigned once when the class loads and read by callers such as
        // ClassInstanceSupplier.create().
        allocator = instance;
    }

    public abstract <T> T newInstance(Class<T> cls) throws IllegalAccessException, InvocationTargetException;
}

/*
 * Wraps one target that is cast to a Class when creating instances and to a task handle when
 * adapting a task result, so a target of the other kind fails its cast with ClassCastException.
 */
package app.factory;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class ClassInstanceSupplier implements ObjectSupplier, tasks.TaskContinuation {

    private final Object target;

    public ClassInstanceSupplier(Object target) {
        this.target = target;
    }

    @Override
    public Object create() {
        Object instance;
        Class type = (Class) target;
        try {
            // Any exception from the shared allocator is rethrown as a RuntimeException naming the
            // type, with the original kept as cause.
            instance = ObjectAllocator.allocator.newInstance(type);
        } catch (Exception e) {
            throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
        }
        return instance;
    }

    @Override
    public Object adapt(tasks.PendingResult task) {
        // Passes the target, cast to TaskHandle, together with the task to FirebaseRemoteConfig.e
        // and returns its result unchanged.
        return FirebaseRemoteConfig.e((tasks.TaskHandle) target, task);
    }
}

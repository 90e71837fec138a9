/*
 * Reports any set flag to the task's billing callback and drops the splash callback. With both
 * flags false, as the cached path passes them, it only finishes the request task.
 */
package app.setup

import kotlin.jvm.internal.Ref

class CachedAdCompletion(
    val task: AdLoadTask,
    val splashCallbackRef: Ref.ObjectRef<(() -> Unit)?>,
    val finisher: AdRequestTask,
) : (Boolean, Boolean) -> Unit {
    override fun invoke(p1: Boolean, p2: Boolean) {
        if (p1 || p2) {
            task.billing(p1, p2)
            splashCallbackRef.element = null
        }

        finisher.finish()
    }
}

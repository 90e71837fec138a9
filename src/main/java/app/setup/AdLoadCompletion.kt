/*
 * Forwards any set flag pair to the task's billing callback and clears the shared splash callback,
 * then always finishes its request task.
 */
package app.setup

import kotlin.jvm.internal.Ref

class AdLoadCompletion(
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

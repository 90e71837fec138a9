package app.setup

abstract class AdRequestTask : AsyncTask() {

    var groupId: Long = 0L

    lateinit var manager: AdTaskManager

    fun finish() {
        // 1. Remove this task's timestamp from its group's pending entries
        manager.pendingEntries.value[groupId]?.let {
            // The group entry is dropped only once its last pending timestamp goes, so later
            // finishes see null.
            if (it.remove(createdAt) && it.isEmpty()) {
                manager.pendingEntries.value.remove(groupId)
            }
        }

        // 2. If nothing is pending for the group, remove the task and run the group's callback once it is empty
        if (manager.pendingEntries.value[groupId] == null) {
            // Runs only when no pending entries remain; the callback fires once, because removing
            // it returns null afterward.
            manager.taskGroups.value[groupId]?.let {
                if (it.remove(this) && it.isEmpty()) {
                    manager.taskGroups.value.remove(groupId)
                    manager.completionCallbacks.value.remove(groupId)?.invoke()
                }
            }
        }
    }
}

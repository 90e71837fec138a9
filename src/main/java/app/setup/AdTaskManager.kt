/*
 * Runs ad request tasks as one group keyed by the current time in milliseconds, and keeps the
 * per-group task lists, completion callbacks and pending timestamps that AdRequestTask.finish
 * reads and clears.
 */
package app.setup

import androidx.collection.ArrayMap

object AdTaskManager {
    val taskGroups = lazy { ArrayMap<Long, ArrayList<AdRequestTask>>() }
    val completionCallbacks = lazy { ArrayMap<Long, () -> Unit>() }
    val pendingEntries = lazy { ArrayMap<Long, ArrayList<Long>>() }

    fun runTasks(taskList: Array<AdRequestTask>, callback: () -> Unit) {
        val groupId = System.currentTimeMillis()
        taskGroups.value[groupId] = ArrayList()
        completionCallbacks.value[groupId] = callback
        taskList.forEach {
            taskGroups.value[groupId]?.add(it)
            it.groupId = groupId
            it.manager = this
            // The group id and manager are assigned before execute, because a task may call finish
            // synchronously inside execute, and finish reads both.
            it.execute()
        }
    }
}

/*
 * Base task with a single execute step, stamped with its creation time in milliseconds.
 */
package app.setup

abstract class AsyncTask {

    val createdAt = System.currentTimeMillis()

    abstract fun execute()
}

/*
 * Marks fields whose values DiffCallback compares for contents and change payloads.
 */
package app.adapter

@Target(AnnotationTarget.FIELD)
annotation class ItemId

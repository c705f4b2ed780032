/*
 * Casts to any type with no check; a mismatch surfaces later where the result is used.
 */
package fi.selbenix.common

@Suppress("UNCHECKED_CAST")
fun <T> Any?.unsafeCast(): T = this as T

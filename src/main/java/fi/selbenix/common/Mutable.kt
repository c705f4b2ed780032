/*
 * A box holding one nullable value, null until it is set.
 */
package fi.selbenix.common

class Mutable<T> {
    var value: T? = null
}

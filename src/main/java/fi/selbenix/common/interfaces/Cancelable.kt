/*
 * One operation, cancel, that stops whatever the implementation represents.
 */
package fi.selbenix.common.interfaces

interface Cancelable {
    fun cancel()
}

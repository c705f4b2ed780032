/*
 * A box holding one Boolean that can be read and overwritten.
 */
package fi.selbenix.common

class MutableBoolean(var value: Boolean)

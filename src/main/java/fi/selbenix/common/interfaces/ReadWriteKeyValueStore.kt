package fi.selbenix.common.interfaces

/**
 * String values by key; a value set with maxAge (seconds) reads as null once that time has passed.
 */
interface ReadWriteKeyValueStore {
    fun set(key: String, value: String?, maxAge: Int)

    fun set(key: String, value: String?)

    fun get(key: String): String?
}

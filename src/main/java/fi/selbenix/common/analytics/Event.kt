/*
 * Collects attributes in insertion order. Setting a key again replaces its value but keeps its
 * place, and nulls are stored. The attributes property returns the live map as read-only.
 */
package fi.selbenix.common.analytics

/**
 * A named analytics event with its attributes.
 */
class Event private constructor(val name: String) {
    private val attributeMap = LinkedHashMap<String, Any?>()

    val attributes: Map<String, Any?>
        get() = attributeMap

    fun setAttribute(key: String, value: Any?) {
        attributeMap[key] = value
    }

    override fun toString(): String = "Event($name, $attributeMap)"

    companion object {
        fun create(name: String): Event = Event(name)
    }
}

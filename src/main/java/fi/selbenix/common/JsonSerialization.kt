package fi.selbenix.common

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder

/**
 * The kotlinx Json setup shared by the program: unknown keys are skipped and a missing nullable
 * field reads as null.
 */
object JsonSerialization {
    val default: Json = create { }

    fun create(builder: SerializersModuleBuilder.() -> Unit): Json {
        return Json {
            ignoreUnknownKeys = true
            explicitNulls = false
            serializersModule = SerializersModule(builder)
        }
    }
}

package fi.selbenix.booklibraryui.feed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Gson side of RecommendationsSerializer: the request body is read from a single string value.
 */
class RecommendationsDeserializer : JsonDeserializer<RecommendationsRequests> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): RecommendationsRequests {
        return RecommendationsRequests(json.asString)
    }
}

/*
 * Gson deserializer that turns a JSON string into a URL, or into null when ifNotNullOrBlank
 * rejects the string or the string is not a valid URL.
 */
package fi.selbenix.common.appconfig

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.ifNotNullOrBlank
import java.lang.reflect.Type
import java.net.URL

public class UrlParser : JsonDeserializer<URL?> {

    public override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): URL? {
        return json?.asString?.ifNotNullOrBlank()?.let { variable ->
            try {
                URL(variable)
            } catch (ex: Exception) {
                Log.error(ex)
                null
            }
        }
    }
}

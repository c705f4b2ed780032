/*
 * Lets Gson turn a JSON period type string into PodcastEpisode.AvailabilityPeriod.Type, matching
 * it without regard to case or surrounding spaces.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import fi.selbenix.common.stringValueOrNull
import java.lang.reflect.Type
import java.util.Locale

class AvailabilityPeriodTypeDeserializer : JsonDeserializer<PodcastEpisode.AvailabilityPeriod.Type> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): PodcastEpisode.AvailabilityPeriod.Type {
        val periodType = json.stringValueOrNull ?: error("Period type must be a string")
        // Lowercasing with Locale.ROOT keeps the match the same under any default locale, so "
        // PAID " becomes PAID; any other text throws IllegalStateException through error.
        return when (periodType.lowercase(Locale.ROOT).trim()) {
            "free" -> PodcastEpisode.AvailabilityPeriod.Type.FREE
            "paid" -> PodcastEpisode.AvailabilityPeriod.Type.PAID
            else -> error("Unknown period type")
        }
    }
}

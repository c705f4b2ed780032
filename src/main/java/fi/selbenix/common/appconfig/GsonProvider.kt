package fi.selbenix.common.appconfig

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import fi.selbenix.common.Guid
import java.net.URL
import java.util.Date

/**
 * The Gson setup shared by the program, with the adapters for Guid, URL, dates and remote
 * reporting rules.
 */
object GsonProvider {
    val defaultGson: Gson = GsonBuilder()
        .registerTypeAdapter(Guid::class.java, GuidParser())
        .registerTypeAdapter(URL::class.java, UrlParser())
        .registerTypeAdapter(Date::class.java, DateParser())
        .registerTypeAdapter(object : TypeToken<List<RemoteReporting.Rule>>() {}.type, RuleDeserializer())
        .create()
}

/*
 * Keeps the current parsed config and its raw JSON, saves the JSON in shared preferences and sends
 * each parsed value to listeners. On creation it reloads the saved JSON. After that, setAppConfig
 * replaces it only when the new JSON parses.
 */
package fi.selbenix.common.appconfig

import android.content.SharedPreferences
import fi.selbenix.common.JsonSerialization
import fi.selbenix.common.Log
import fi.selbenix.common.extensions.editAndApply
import fi.selbenix.common.rx.CurrentValueObservable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

class AppconfigStore<T : SdkConfig>(
	private val serializer: KSerializer<T>,
	private val preferences: SharedPreferences,
	nestedConfigKey: String? = null
) {

	private val jsonSerialization: Json = JsonSerialization.default
	/**
	 * Parsing goes through this wrapper, built from the type's serializer and nestedConfigKey.
	 */
	private val sdkConfigSerializer = SdkConfigSerializer(serializer, nestedConfigKey)

	private val appconfigListenerSubject = BehaviorSubject.create<T>()
	val appconfigListener = CurrentValueObservable(appconfigListenerSubject)
	var appconfigJsonString: String? = null
		private set
	var appconfig: T? = null
		private set

	init {
		appconfigJsonString = preferences.getString("richieappconfig", null)
		// If the saved JSON no longer parses, appconfig stays null, appconfigJsonString still
		// holds the raw text, and listeners get no value.
		appconfig = appconfigJsonString?.let { parseAppconfig(it) }?.also(this::updateSubject)
	}

	private fun parseAppconfig(appconfigJson: String): T? {
		// Any decoding failure is logged and returned as null, which callers treat as a parse
		// failure.
		return try {
			jsonSerialization.decodeFromString(sdkConfigSerializer, appconfigJson)
		} catch (e: Throwable) {
			Log.warn(e)
			null
		}
	}

	fun setAppConfig(json: String): Boolean {
		// Invalid JSON returns false and leaves the saved JSON, the fields and the listeners
		// untouched.
		val config = parseAppconfig(json) ?: return false

		preferences.editAndApply {
			putString("richieappconfig", json)
		}

		appconfigJsonString = json
		appconfig = config
		updateSubject(config)

		return true
	}

	private fun updateSubject(appconfig: T?) {
		if (appconfig != null) {
			appconfigListenerSubject.onNext(appconfig)
		}
	}
}

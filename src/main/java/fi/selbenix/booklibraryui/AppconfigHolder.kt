/*
 * Reads the current appconfig and its JSON text from Provider.appconfigStore and returns null
 * while no store is available. The config listener is exposed as a Single mapped from the store's
 * Single.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.rx.CurrentValueObservable
import io.reactivex.Single

object AppconfigHolder {
    private val appconfigStore: AppconfigStore<BooksConfig>?
        get() = Provider.appconfigStore.get()

    val appconfig: BooksConfig?
        get() = appconfigStore?.appconfig

    val appconfigJsonString: String?
        get() = appconfigStore?.appconfigJsonString

    val appconfigListener: Single<CurrentValueObservable<BooksConfig>>
        get() = Provider.appconfigStore.single.map { it.appconfigListener }
}

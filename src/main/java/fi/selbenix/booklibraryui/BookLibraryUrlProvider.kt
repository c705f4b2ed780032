package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.audiobooks.ExternalUrlProvider
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import java.net.URL

/**
 * Reads the current content URLs from the appconfig on each call, so a newly downloaded appconfig
 * takes effect without rebuilding the users.
 */
class BookLibraryUrlProvider(private val appconfigStore: AppconfigStore<BooksConfig>) : ExternalUrlProvider {
    fun getBookPrefixUrl(): URL? = appconfigStore.appconfig?.bookPrefixUrl

    fun getAlbumPrefixUrl(): URL? = appconfigStore.appconfig?.albumPrefixUrl

    fun getPlaylistPrefixUrl(): URL? = appconfigStore.appconfig?.playlistPrefixUrl

    /**
     * The DRM licence URL, given by the appconfig's "widevine_license_url".
     */
    override val licenseUrl: URL?
        get() = Provider.bookLibraryAppconfig.value?.value?.licenseUrl
}

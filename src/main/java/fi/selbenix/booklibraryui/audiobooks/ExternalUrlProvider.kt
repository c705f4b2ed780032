package fi.selbenix.booklibraryui.audiobooks

import java.net.URL

/**
 * Where DRM licences are requested; null when no licence URL is known.
 */
interface ExternalUrlProvider {
    val licenseUrl: URL?
}

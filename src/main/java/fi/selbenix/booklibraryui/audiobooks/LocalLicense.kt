/*
 * Stored license bytes with the DRM scheme and media format they apply to.
 */
package fi.selbenix.booklibraryui.audiobooks

import androidx.media3.common.Format
import java.util.UUID

class LocalLicense(val format: Format, val scheme: UUID, val licenseBytes: ByteArray)

/*
 * Defines the rows of a playlist list: one header describing the whole playlist, and one row per
 * track. Each row carries a Type value that identifies its kind.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.imageloading.CoverInfo
import fi.selbenix.common.Guid

sealed class PlaylistViewModelItem {
  /**
   * Each subclass defaults type to its own constant, so code can tell the kinds apart by this
   * value alone.
   */
  abstract val type: Type

  data class Header(
    val title: String,
    val coverInfo: CoverInfo,
    val downloadState: DownloadState,
    val playlistHasContent: Boolean,
    override val type: Type = Type.HEADER,
  ) : PlaylistViewModelItem()

  data class Track(
    val title: String?,
    val artist: String?,
    val coverInfo: CoverInfo,
    val guid: Guid,
    val albumGuid: Guid,
    val index: Int,
    val isPlaying: Boolean,
    override val type: Type = Type.TRACK,
  ) : PlaylistViewModelItem()

  enum class Type {
    HEADER,
    TRACK,
  }
}

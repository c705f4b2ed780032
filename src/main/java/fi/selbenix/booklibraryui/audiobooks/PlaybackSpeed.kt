/*
 * One playback speed: its list position, rate multiplier and display label.
 */
package fi.selbenix.booklibraryui.audiobooks

data class PlaybackSpeed(
  val ordinal: Int,
  val floatValue: Float,
  val stringValue: String,
)

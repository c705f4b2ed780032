package fi.selbenix.booklibraryui.audiobooks

/**
 * Supported playback speeds and the user interface labels for them.
 */
object PlaybackSpeedProvider {
  /**
   * Ordered list of the supported playback speeds, from the slowest to the fastest.
   */
  val speeds: List<PlaybackSpeed> = listOf(
    PlaybackSpeed(/* ordinal = */0, /* floatValue = */0.5F, /* stringValue = */"0.5x"),
    PlaybackSpeed(/* ordinal = */1, /* floatValue = */0.75F, /* stringValue = */"0.75x"),
    PlaybackSpeed(/* ordinal = */2, /* floatValue = */1.0F, /* stringValue = */"1x"),
    PlaybackSpeed(/* ordinal = */3, /* floatValue = */1.1F, /* stringValue = */"1.1x"),
    PlaybackSpeed(/* ordinal = */4, /* floatValue = */1.25F, /* stringValue = */"1.25x"),
    PlaybackSpeed(/* ordinal = */5, /* floatValue = */1.5F, /* stringValue = */"1.5x"),
    PlaybackSpeed(/* ordinal = */6, /* floatValue = */1.75F, /* stringValue = */"1.75x"),
    PlaybackSpeed(/* ordinal = */7, /* floatValue = */2.0F, /* stringValue = */"2x"),
  )

  /**
   * The normal 1x playback speed, an item in [speeds].
   */
  val default: PlaybackSpeed = speeds[2]
}

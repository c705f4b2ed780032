package fi.selbenix.booklibraryui.audiobooks

import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.LoadControl

/**
 * The buffering of every track player.
 */
@OptIn(UnstableApi::class)
internal fun loadControl(): LoadControl = DefaultLoadControl.Builder().build()

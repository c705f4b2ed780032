/*
 * Builds media-style playback notifications for an audiobook and returns them as an Observable.
 * notification() first checks a single-slot bitmap cache keyed by TOC entry, and on a hit it emits
 * one finished notification. On a miss it emits a blank-cover notification at once through a
 * BehaviorSubject. It then decodes the cover file on the background scheduler and emits a second
 * notification with that cover on the main-thread scheduler before completing. Both paths go
 * through buildNotification, so the two emissions differ only in their large icon.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import fi.selbenix.booklibraryui.NotificationUtils
import fi.selbenix.booklibraryui.R
import fi.selbenix.common.Optional
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Executor

class PlayingNotificationBuilder(
    mainThreadExecutor: Executor,
    backgroundExecutor: Executor,
    private val coverImageStore: CoverImageStore
) {
    /**
     * Rx schedulers wrapping the injected executors: cover decoding runs on the background one,
     * and the second emission is delivered on the main-thread one.
     */
    private val mainThreadScheduler = Schedulers.from(mainThreadExecutor)
    private val backgroundScheduler = Schedulers.from(backgroundExecutor)
    /**
     * Decoded once by blankCover() and reused for every later placeholder notification.
     */
    private var blankCover: Bitmap? = null
    
    fun notification(
        context: Context,
        toc: Toc,
        tocEntry: TocEntry?,
        mediaSession: MediaSessionCompat,
        isPlaying: Boolean
    ): Observable<Notification> {
        // The fast path applies only when tocEntry is non-null and equals the entry whose cover
        // was last decoded; it skips the file lookup and emits one notification. A null tocEntry
        // always takes the slow path. The cached bitmap itself may be null, giving a notification
        // without a large icon.
        cachedBitmapHolder?.takeIf { tocEntry != null && it.tocEntry == tocEntry }?.let {
            return Single.just(
                buildNotification(
                    context,
                    toc,
                    tocEntry,
                    mediaSession,
                    isPlaying,
                    it.bitmap
                )
            ).toObservable()
        }
        // Emits a notification with the blank cover first, then one with the loaded cover art.
        val subject = BehaviorSubject.createDefault(
            buildNotification(
                context,
                toc,
                tocEntry,
                mediaSession,
                isPlaying,
                blankCover(context)
            )
        )
        val disposable = coverImageStore.imageFileFromToc(toc, tocEntry)
            .observeOn(backgroundScheduler)
            .map { file ->
                val path = file.absolutePath
                var bitmap: Bitmap? = null
                // A matching file path reuses the cached bitmap even when tocEntry differs.
                // Otherwise the file is decoded and replaces the single cache slot, recording this
                // tocEntry so that the next call for the same entry can take the fast path.
                cachedBitmapHolder?.takeIf { it.path == path }?.let { holder ->
                    bitmap = holder.bitmap
                } ?: run {
                    // decodeFile returns null when the file can't be decoded; that null is cached
                    // too, and the notification then has no large icon.
                    val decodedBitmap = BitmapFactory.decodeFile(path)
                    cachedBitmapHolder = CachedBitmapHolder(decodedBitmap, path, tocEntry)
                    bitmap = decodedBitmap
                }
                // Wrapped in Optional because RxJava 2 streams cannot carry null values.
                Optional(bitmap)
            }
            .observeOn(mainThreadScheduler)
            .subscribeBy(
                onSuccess = { optional ->
                    val notification =
                        buildNotification(
                            context,
                            toc,
                            tocEntry,
                            mediaSession,
                            isPlaying,
                            optional.value
                        )
                    subject.onNext(notification)
                    subject.onComplete()
                }
            )
        // Disposing the returned Observable cancels a pending cover load, so no late emission
        // follows. The subject replays its latest value, so a subscriber arriving after the load
        // receives the cover version directly.
        return subject.doOnDispose {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }
    
    /**
     * Assembles one complete notification from the current state; both the placeholder and the
     * final emission come from here.
     */
    private fun buildNotification(
        context: Context,
        toc: Toc,
        tocEntry: TocEntry?,
        mediaSession: MediaSessionCompat,
        isPlaying: Boolean,
        coverArt: Bitmap?
    ): Notification {
        val builder = NotificationCompat.Builder(
            context,
            NotificationUtils.audiobookPlayerNotificationChannelId(context)
        )
        // Uses the entry's title and artist only when both are non-null; otherwise, or when
        // tocEntry is null, it falls back to the book's title and author.
        tocEntry?.takeIf { it.title != null && it.artist != null } ?.apply {
            builder.setContentTitle(title)
            builder.setContentText(artist)
        } ?: run {
            builder.setContentTitle(toc.info.title)
            builder.setContentText(toc.info.author)
        }
        builder.setLargeIcon(coverArt)
        val groupKey = context.getString(R.string.audiobooks_notification_group_key)
        // A blank group-key resource leaves the notification ungrouped.
        if (groupKey.isNotBlank()) {
            builder.setGroup(groupKey)
        }
        
        // Tapping opens the player for this book's guid. CLEAR_TOP with SINGLE_TOP reuses an
        // existing player activity in the task instead of stacking a new one.
        Intent(context, AudiobookPlayerActivity::class.java).apply {
            putExtra("guid", toc.guidString)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }.also {
            // The request code is the current time truncated to Int, so successive notifications
            // get distinct PendingIntents rather than one that is updated in place.
            val contentIntent = PendingIntent.getActivity(
                context,
                System.currentTimeMillis().toInt(),
                it,
                PendingIntent.FLAG_IMMUTABLE
            )
            builder.setContentIntent(contentIntent)
        }
        
        // Swiping the notification away sends a media-button STOP to the session.
        builder.setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        builder.setSmallIcon(R.drawable.ic_audiobook_notification)
        // Order matters: rewind, play/pause and forward sit at indices 0, 1 and 2, which
        // setShowActionsInCompactView refers to below.
        builder.addAction(
            NotificationCompat.Action(
                R.drawable.audiobooks_notification_rewind,
                context.getString(R.string.audiobooksRewind),
                pendingIntentForAction(
                    context,
                    NotificationAction.REWIND
                )
            )
        )
        // Only one of pause or play is added, depending on isPlaying, so the count stays at three
        // actions.
        if (isPlaying) {
            builder.addAction(
                NotificationCompat.Action(
                    R.drawable.audiobooks_notification_pause,
                    context.getString(R.string.audiobooksPause),
                    pendingIntentForAction(
                        context,
                        NotificationAction.PAUSE
                    )
                )
            )
        } else {
            builder.addAction(
                NotificationCompat.Action(
                    R.drawable.audiobooks_notification_play,
                    context.getString(R.string.audiobooksPlay),
                    pendingIntentForAction(
                        context,
                        NotificationAction.PLAY
                    )
                )
            )
        }
        builder.addAction(
            NotificationCompat.Action(
                R.drawable.audiobooks_notification_forward,
                context.getString(R.string.audiobooksForward),
                pendingIntentForAction(
                    context,
                    NotificationAction.FORWARD
                )
            )
        )
        // The compact view shows all three actions, and the cancel button sends the same STOP as
        // the delete intent.
        val mediaStyle = MediaStyle()
            .setMediaSession(mediaSession.sessionToken)
            .setShowActionsInCompactView(0, 1, 2)
            .setShowCancelButton(true)
            .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP))
        builder.setStyle(mediaStyle)
        return builder.build()
    }
    
    /**
     * Builds an empty notification on the player channel, with no title, icon or actions.
     */
    fun dummyNotificationForServiceStop(context: Context): Notification {
        return NotificationCompat.Builder(
            context,
            NotificationUtils.audiobookPlayerNotificationChannelId(context)
        ).build()
    }
    
    /**
     * Each transport action reaches AudiobookPlayerService as an intent whose action string is the
     * enum's toString(). The time-based request code keeps each PendingIntent distinct.
     */
    private fun pendingIntentForAction(context: Context, notificationAction: NotificationAction): PendingIntent {
        Intent(context, AudiobookPlayerService::class.java).apply {
            action = notificationAction.toString()
        }.also {
            return PendingIntent.getService(
                context,
                System.currentTimeMillis().toInt(),
                it,
                PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
    
    /**
     * Decodes the blank-cover drawable on the first call and returns the stored bitmap after that.
     */
    private fun blankCover(context: Context): Bitmap {
        blankCover?.let {
            return it
        }
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.audiobooks_blank_cover)
        blankCover = bitmap
        return bitmap
    }
    
    /**
     * Single cache entry: the decoded bitmap (possibly null), the file path it came from, and the
     * tocEntry it was loaded for.
     */
    private data class CachedBitmapHolder(val bitmap: Bitmap?, val path: String, val tocEntry: TocEntry?)
    
    /**
     * Written inside the cover load on the background scheduler and read by notification() on the
     * caller's thread.
     */
    private var cachedBitmapHolder: CachedBitmapHolder? = null
    
}

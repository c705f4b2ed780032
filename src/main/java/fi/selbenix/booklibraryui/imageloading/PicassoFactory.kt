/*
 * Builds Picasso asynchronously. The legacy cache is deleted and the Cronet downloader is created
 * on the IO scheduler, then Picasso is built on the UI executor. Nothing runs until the Single is
 * subscribed.
 */
package fi.selbenix.booklibraryui.imageloading

import android.content.Context
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.PicassoCronetDownloader
import fi.selbenix.common.networking.NetworkStateProvider
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

public fun createPicasso(context: Context, networkStateProvider: NetworkStateProvider): Single<Picasso> =
    Single.fromCallable { 
        PicassoCronetDownloader.deleteLegacyPicassoCache(context)
        PicassoCronetDownloader.create(context, networkStateProvider, "booklibraryui_picasso_cache") }
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
        .map { downloader ->
            Picasso.Builder(context)
                .downloader(downloader)
                .memoryCache(LruCache(30 * 1024 * 1024 / 2))
                .build()
        }

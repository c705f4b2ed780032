/*
 * Refreshes ratings and fetches content compositions, and joins both into one Single whose value
 * is only the composition availability; the ratings result is dropped. Being offline or having no
 * ratings provider gives FAILED for ratings, and a missing appconfig, an empty composition list or
 * a fetch error gives UNAVAILABLE.
 */
package fi.selbenix.booklibraryui

import fi.selbenix.booklibraryui.feed.CompositionProvider
import fi.selbenix.booklibraryui.ratings.RatingsProvider
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.appconfig.AppconfigStore
import fi.selbenix.common.appconfig.BooksConfig
import fi.selbenix.common.networking.EtagDownload
import fi.selbenix.common.networking.NetworkStateProvider
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.Singles
import fi.selbenix.common.rx.onSuccessIfNotDisposed
import fi.selbenix.common.rx.subscribeBy
import io.reactivex.Single

class AppContentDownload(
    private val ratingsProvider: ProviderSingleWrapper<Optional<RatingsProvider>>,
    private val compositionProvider: ProviderSingleWrapper<CompositionProvider>,
    private val networkStateProvider: NetworkStateProvider,
    private val appconfigStore: AppconfigStore<BooksConfig>,
    private val extraCompositions: Collection<String>
) {

    fun download(): Single<CompositionAvailability> =
        Singles.zipToTuple(downloadRatings(), downloadAppconfigCompositions()).map {
            it.second
        }

    /**
     * When offline or when the Optional holds no provider, this emits FAILED without calling
     * refresh; otherwise it forwards the refresh result.
     */
    private fun downloadRatings(): Single<EtagDownload.Result> {
        return Single.create { emitter ->
            if (!networkStateProvider.isInternetConnectionAvailable) {
                Log.debug { "Not downloading ratings, no internet connection available." }
                emitter.onSuccessIfNotDisposed(EtagDownload.Result.FAILED)
                return@create
            }

            ratingsProvider.get {
                val ratingsProvider = it.value
                if (ratingsProvider != null) {
                    ratingsProvider.refresh().subscribeBy(
                        onSuccess = { result ->
                            emitter.onSuccessIfNotDisposed(result)
                        }
                    )
                } else {
                    emitter.onSuccessIfNotDisposed(EtagDownload.Result.FAILED)
                }
            }
        }
    }

    private fun downloadAppconfigCompositions(): Single<CompositionAvailability> {
        val appContentCompositions = appconfigStore.appconfig?.appContentCompositions
            ?: return Single.just(CompositionAvailability.UNAVAILABLE)
        // The appconfig list and extraCompositions are merged, so an empty appconfig list with one
        // extra composition still fetches that one; UNAVAILABLE comes only when both are empty.
        val compositions = appContentCompositions.plus(extraCompositions)
        if (compositions.isEmpty()) {
            return Single.just(CompositionAvailability.UNAVAILABLE)
        }

        // An error from getting the provider or from fetching becomes an UNAVAILABLE success
        // rather than an error.
        return Single.create { emitter ->
            compositionProvider.single
                .flatMap { provider ->
                    provider.fetchCompositions(compositions)
                }.subscribeBy(
                    onError = {
                        emitter.onSuccessIfNotDisposed(CompositionAvailability.UNAVAILABLE)
                    },
                    onSuccess = {
                        emitter.onSuccessIfNotDisposed(CompositionAvailability.AVAILABLE)
                    }
                )
        }
    }

    enum class CompositionAvailability {
        AVAILABLE,
        UNAVAILABLE,
    }
}

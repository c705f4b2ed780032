/*
 * Builds a CompositionViewModel from a composition model and publishes it at once through a
 * BehaviorSubject. It then fetches recommendations for the composition's members and resolves
 * their ids to metadata, taking local composition books first and requesting the rest from the
 * content provider. If any recommendation list is non-empty, it pushes an enriched view model to
 * the same subject. The latest subject and a waiting flag are shared between calls, so a repeated
 * request for an equal view model while a fetch is pending returns the existing stream instead of
 * starting another fetch.
 */
package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.feed.AppContentProvider
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.feed.CompositionModel
import fi.selbenix.booklibraryui.library.guids
import fi.selbenix.booklibraryui.metadata.Metadata
import fi.selbenix.booklibraryui.metadata.mergeMetadataToList
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.RecommendationsResult
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.common.rx.ignoreDisposable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

class CompositionViewModelProvider {
    private val recommendationsFetch: ProviderSingleWrapper<Optional<CompositionRecommendationsFetch>> = Provider.recommendationsFetch
    private val appContentProvider: ProviderSingleWrapper<AppContentProvider> = Provider.appContentProvider

    /**
     * Subject from the most recent call that started a fetch; each such call replaces it, and
     * earlier fetches keep emitting only to their own subject.
     */
    private var latestViewModel: BehaviorSubject<CompositionViewModel>? = null

    val viewModel: CompositionViewModel?
        get() = latestViewModel?.value

    /**
     * Set when a fetch starts and cleared in that fetch's callback, whether it succeeded or
     * failed.
     */
    private var waitingForRecommendations = false

    fun viewModel(
        compositionModel: CompositionModel,
        isPodcastItemEnabled: Boolean = false,
        addHeaderItem: Boolean = false
    ): CurrentValueObservable<CompositionViewModel> {
        val viewModel = CompositionViewModel.fromComposition(compositionModel, isPodcastItemEnabled, addHeaderItem)

        val latestViewModel = this.latestViewModel
        // Reuse happens only while a fetch is pending and the new view model equals the current
        // value; once the value has been enriched or the fetch has finished, a new subject and
        // fetch are created.
        if (latestViewModel != null && waitingForRecommendations &&
            viewModel.composition == latestViewModel.value?.composition && viewModel == latestViewModel.value
        ) {
            return CurrentValueObservable(latestViewModel)
        }

        val subject = BehaviorSubject.create<CompositionViewModel>()
        this.latestViewModel = subject

        // Emitting before the fetch gives subscribers the plain view model immediately, and the
        // BehaviorSubject replays it to late subscribers.
        subject.onNext(viewModel)

        waitingForRecommendations = true
        fetchRecommendations(viewModel.composition.members)
            .flatMap { result -> recommendationsWithMetadata(result, compositionModel) }
            .subscribe { value, error ->
                waitingForRecommendations = false
                // A null result, an empty map or a map whose lists are all empty leaves the plain
                // view model as the last value.
                if (hasRecommendations(value)) {
                    val enrichedViewModel = CompositionViewModel.fromComposition(
                        compositionModel,
                        value!!,
                        isPodcastItemEnabled,
                        addHeaderItem
                    )
                    subject.onNext(enrichedViewModel)
                } else {
                    // A missing request is only debug-logged; any other error is logged as a
                    // warning and the view model stays unenriched.
                    if (error is CompositionRecommendationsFetch.NoRequestsException) {
                        Log.debug { "no recommendations requests" }
                    } else if (error != null) {
                        Log.warn(error)
                    }
                }
            }.ignoreDisposable()

        return CurrentValueObservable(subject)
    }

    private fun recommendationsWithMetadata(
        source: Map<CompositionMember, RecommendationsResult>,
        compositionModel: CompositionModel
    ): Single<Map<CompositionMember, List<RecommendationsWithMetadata>>> {
        val allRecommendations = source.values.flatMap { result -> result.recommendations }
        // Ids are deduplicated across all members, so two members recommending the same id cause a
        // single lookup.
        val ids = allRecommendations.flatMap { it.recommendations }.distinct()
        val localCompositionMetadata: List<Metadata> = compositionModel.books(ids)
        // An id matching any guid of a local book is not requested from the content provider.
        val idsToFind = ids - localCompositionMetadata.flatMap { it.guids() }.toSet()
        Log.debug { "Metadata found in composition: ${localCompositionMetadata.size}" }
        Log.debug { "Remaining ids to fetch: ${idsToFind.size}" }

        return appContentProvider.single
            .flatMap { it.itemMetadata(idsToFind) }
            .map { mergeMetadataToList(it) }
            .map { localCompositionMetadata + it }
            .map { list -> list.associateBy { it.guid } }
            .map { metaData ->
                source.mapValues { (_, result) ->
                    result.recommendations.map { recommendations ->
                        RecommendationsWithMetadata(
                            recommendations.title,
                            recommendations.recommendations.mapNotNull { id -> metaData[id] })
                    }
                }
            }
    }

    /**
     * With no fetcher present the result is an empty map, which hasRecommendations treats as no
     * recommendations.
     */
    private fun fetchRecommendations(members: List<CompositionMember>): Single<Map<CompositionMember, RecommendationsResult>> =
        recommendationsFetch.single
            .flatMap { it.value?.fetchRecommendations(members) ?: Single.just(mapOf()) }

    private fun hasRecommendations(recommendations: Map<CompositionMember, List<RecommendationsWithMetadata>>?) =
        recommendations != null && recommendations.values.any { it.isNotEmpty() }
}

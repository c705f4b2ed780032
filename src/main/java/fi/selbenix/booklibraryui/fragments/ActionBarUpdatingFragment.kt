/*
 * Base fragment that shows or hides the custom action bar in its view and fills it through the
 * ActionBarProvider, redrawing whenever the controller signals actionBarUpdated. When the provider
 * returns a miniplayer view, a MiniplayerController is created for it and fed playback state from
 * the audio player gateway. Subscriptions live in two bags that are cleared with the view and
 * disposed with the fragment.
 */
package fi.selbenix.booklibraryui.fragments

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import fi.selbenix.booklibraryui.ActionBarProvider
import fi.selbenix.booklibraryui.BookLibraryController
import fi.selbenix.booklibraryui.MiniplayerController
import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMiniplayerBinding
import fi.selbenix.common.Optional
import fi.selbenix.common.coroutines.launchWithOuterScope
import fi.selbenix.common.rx.disposeIn
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.common.rx.valueOrThrow
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Fragments using actionbar elements
 */
abstract class ActionBarUpdatingFragment : BookLibraryListeningFragment() {

    /**
     * Id passed to the action bar provider when creating the action bar.
     */
    abstract val actionBarId: Int?

    /**
     * Used to define the title to be used when showing action bar.
     */
    abstract val actionBarTitle: String?

    protected open val isActionBarHidden = false

    /**
     * Null until the provider returns a miniplayer view; stopped and reset in onDestroyView.
     */
    private var miniplayerController: MiniplayerController? = null

    private val bookLibraryController = Provider.bookLibraryController.single

    protected val actionBarProvider: Single<ActionBarProvider> = Provider.bookLibraryController.single.map { it.actionBarProvider }
    private val disposeBag = CompositeDisposable()
    /**
     * Kept apart from disposeBag so replacing the playback-state subscription does not cancel
     * action bar subscriptions.
     */
    private val miniplayerStateBag = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateActionBar(view)

        viewLifecycleOwner.lifecycleScope.launchWithOuterScope {
            bookLibraryController.valueOrThrow().actionBarUpdated.onEach { updateActionBar() }.launchIn(this)
        }
    }

    override fun onDestroyView() {
        miniplayerController?.stopUpdating()
        miniplayerController = null

        // clear() rather than dispose() keeps the bags usable if the view is created again for
        // this fragment instance.
        disposeBag.clear()
        miniplayerStateBag.clear()

        super.onDestroyView()
    }

    override fun onDestroy() {
        // After dispose() the bags dispose anything added later, so no subscription outlives the
        // fragment.
        disposeBag.dispose()
        miniplayerStateBag.dispose()
        super.onDestroy()
    }

    internal fun updateActionBar() {
        // Does nothing while the fragment has no view, such as after onDestroyView.
        view?.let { view -> updateActionBar(view) }
    }

    private fun updateActionBar(contextView: View) {
        if (isActionBarHidden) {
            // A hidden bar is only set GONE; no provider is asked, so the miniplayer is left as it
            // was.
            contextView.findViewById<ViewGroup>(R.id.booklibrary_custom_action_bar)?.let {
                it.visibility = View.GONE
            }
            return
        }

        contextView.findViewById<ViewGroup>(R.id.booklibrary_custom_action_bar)?.let { actionBarView ->
            actionBarView.visibility = View.VISIBLE

            // Each call adds another subscription to disposeBag; they accumulate until the view is
            // destroyed.
            actionBarProvider.flatMap { provider ->
                val toolBarView = actionBarView.findViewById<ViewGroup>(R.id.booklibraryui_custom_action_bar)
                // actionBar may return null; that becomes an empty Optional so the stream still
                // succeeds without a miniplayer.
                provider.actionBar(actionBarId, actionBarTitle, actionBarView, toolBarView)?.map { actionBarContents ->
                    Optional(actionBarContents)
                }?.let {
                    it
                } ?: Single.just(Optional(null))
            }.subscribeBy {
                it.value?.miniplayerView?.let { miniplayerView ->
                    updateMiniplayer(miniplayerView, it.value?.miniplayerConfig)
                }
            }.disposeIn(disposeBag)
        }
    }

    private fun updateMiniplayer(binding: BooklibraryuiMiniplayerBinding, config: MiniplayerController.Config?) {
        // The old controller stops updating before the new one takes over the field.
        miniplayerController?.stopUpdating()
        val miniplayerController = MiniplayerController(binding)
        if (config != null) {
            miniplayerController.applyConfiguration(config)
        }
        this.miniplayerController = miniplayerController

        // Each call replaces the previous state subscription; it forwards to the
        // current field, so state always reaches the newest controller.
        miniplayerStateBag.clear()
        bookLibraryController.toObservable()
            .flatMap { it.audioPlayerGateway.state }
            .subscribeBy(
            onNext = {
                this.miniplayerController?.onPlaybackStateChanged(it)
            }
        ).disposeIn(this.miniplayerStateBag)
    }
}

package fi.selbenix.booklibraryui

import androidx.fragment.app.Fragment
import fi.selbenix.common.Scopes
import fi.selbenix.common.rx.valueResult
import kotlinx.coroutines.launch

fun openFragmentInCurrentBookLibraryTab(fragment: Fragment) = Scopes.main.launch {

    // If the controller lookup fails or yields null, the fragment is silently not opened.
    val controller = Provider.bookLibraryController.single.valueResult().getOrNull() ?: return@launch

    controller.openFragmentInCurrentTab(fragment)
}

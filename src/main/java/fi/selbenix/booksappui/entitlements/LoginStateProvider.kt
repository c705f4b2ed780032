/*
 * Tells whether a user is logged in and emits on each change.
 */
package fi.selbenix.booksappui.entitlements

import io.reactivex.Observable

interface LoginStateProvider {

    val isLoggedIn: Boolean
    val loginStateDidChange: Observable<Unit>
}

/*
 * Extends the user-information gateway with an observable holding the current entitlements
 * response, a setter that stores it with email and username, and token accessors.
 */
package fi.selbenix.booksappui.entitlements

import fi.selbenix.common.Optional
import fi.selbenix.common.rx.CurrentValueObservable

/**
 * [UserInformationGateway] that also holds the user's Alpo entitlements response.
 */
interface AlpoUserInformation : UserInformationGateway {
    val response: CurrentValueObservable<Optional<AlpoEntitlementsResponse?>>
    fun setUserInformation(email: String, username: String?, response: AlpoEntitlementsResponse)

    val username: String?

    val token: String?
    val tokenData: AlkoJwtData?
}

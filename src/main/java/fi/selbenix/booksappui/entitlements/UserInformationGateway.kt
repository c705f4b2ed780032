/*
 * Read access to the stored email, plus a call that clears stored user data.
 */
package fi.selbenix.booksappui.entitlements

interface UserInformationGateway {

    val email: String?

    fun clear()
}

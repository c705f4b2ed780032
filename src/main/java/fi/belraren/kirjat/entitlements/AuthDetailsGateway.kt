/*
 * Holds a username and password that are set together or cleared.
 */
package fi.belraren.kirjat.entitlements

interface AuthDetailsGateway {
    val username: String?
    val password: String?
    fun setAuthDetails(username: String?, password: String?)
    fun clear()
}

package fi.belraren.kirjat.entitlements

/**
 * An object for storing and retrieving an entitlement token from storage.
 */
interface TokenGateway {
    /**
     * The locally cached entitlement token.
     */
    var token: String?
}

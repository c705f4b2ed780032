/*
 * Exception that carries an ErrorType so callers can branch on the failure kind.
 */
package fi.selbenix.booksappui.entitlements

class EntitlementsException(val errorType: ErrorType) : Exception()

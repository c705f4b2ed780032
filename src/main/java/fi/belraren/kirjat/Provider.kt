/*
 * Shared wrapper for the entitlements provider: BooksApplication sets it, EntitlementsHelper reads
 * it.
 */
package fi.belraren.kirjat

import fi.belraren.kirjat.entitlements.EntitlementsWorkerEntitlementsProvider
import fi.selbenix.common.promise.ProviderSingleWrapper

object Provider {
    val entitlementsProvider = ProviderSingleWrapper<EntitlementsWorkerEntitlementsProvider>()
}

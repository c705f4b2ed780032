package fi.selbenix.editions

/**
 * Object that contains the product information.
 *
 * @property tag Tag of the product.
 * @property displayName Human readable product name.
 */
data class EditionsProduct(val tag: String, val displayName: String)

package fi.selbenix.editions

import java.util.UUID

/**
 * One edition (issue) in the catalog, known by its id.
 */
data class Edition(val id: UUID)

/*
 * Pairs a reading-list edit with an identifier, random by default, so two otherwise identical
 * edits compare unequal.
 */
package fi.selbenix.booklibraryui.readinglist.sync

import java.util.UUID

data class IdentifiedReadingListEdit(val edit: ReadingListEdit, val identifier: UUID = UUID.randomUUID())

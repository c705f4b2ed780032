package fi.selbenix.booklibraryui.books;

import java.net.URL;

/**
 * Gives the cryptors for the files of the book whose archive comes from the given URL.
 */
interface DRMCryptorProvider {
    DataProcessorProvider provider(URL archiveUrl);
}

package fi.selbenix.booklibraryui.books;

import fi.selbenix.maggio.reader.loading.DataProcessor;

/**
 * Hands out a new DataProcessor for each stream (one file, or one archive), since a cipher's
 * state cannot carry across streams.
 */
interface DataProcessorProvider {
    DataProcessor dataProcessor();
}

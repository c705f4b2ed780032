/*
 * Extracts an archive in one blocking call and publishes the result only if extraction succeeds.
 * extract deletes a sibling staging directory (the destination name plus "~") and the destination
 * itself. It then starts a PipelineProcessor that reads the source file through the given
 * DataProcessor and writes entries through an EncryptingFileReceiver into the staging directory.
 * Next it waits on a CountDownLatch until the extract listener reports completion. On success the
 * staging directory is renamed to the destination; on failure partial output stays in the staging
 * directory.
 */
package fi.selbenix.booklibraryui.books;

import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.MutableBoolean;
import fi.selbenix.common.extraction.Extractor;
import fi.selbenix.maggio.reader.loading.DataProcessor;
import fi.selbenix.maggio.reader.loading.pipeline.FileStatus;
import fi.selbenix.maggio.reader.loading.pipeline.PipelineProcessor;

import java.io.File;
import java.util.concurrent.CountDownLatch;

class TarExtractor {

    /**
     * The first argument, outputDir, is passed on as the source archive that is read;
     * tempDestination is the directory that finally receives the extracted content. Blocks the
     * calling thread until the pipeline reports completion, and returns false as soon as any step
     * fails.
     */
    boolean extract(File outputDir, File tempDestination, DataProcessor dataProcessor, DataProcessorProvider dataProcessorProvider) {
        // Written by the completion listener and read here after the latch opens; countDown before
        // await returns makes that write visible to this thread.
        MutableBoolean success = new MutableBoolean(false);
        CountDownLatch latch = new CountDownLatch(1);

        File tempExtractDirectory = temporaryExtractionPath(tempDestination);

        // Clear the temp location if it exists.
        if (!clearTempExtractDirectory(tempExtractDirectory)) {
            return false;
        }

        // Clear the target location if it exists.
        if (!clearTargetIssueDirectory(tempDestination)) {
            return false;
        }

        // The listener can be invoked from another thread, so it records the outcome and then
        // releases the waiting caller.
        boolean extracting = startExtractInBackground(outputDir, tempExtractDirectory, dataProcessor, dataProcessorProvider, new Extractor.Listener() {
            @Override
            public void onComplete(Extractor extractor, boolean succeeded) {
                success.setValue(succeeded);
                latch.countDown();
            }
        });

        // If starting failed, the listener may never fire, so the method returns instead of
        // waiting forever on the latch.
        if (!extracting) {
            return false;
        }

        waitForExtraction(latch);

        if (!success.getValue()) {
            return false;
        }

        // Runs only after a reported success, so the destination receives only completed
        // extractions.
        if (!moveExtractedBookFromTempToPermanentLocation(tempExtractDirectory, tempDestination)) {
            Log.error("Move extracted book from temporary location '" + tempExtractDirectory + "' to final location '" + tempDestination + "'.");
            return false;
        }

        return true;
    }

    private boolean clearTargetIssueDirectory(File tempDestination) {
        // A failed delete aborts extract before any extraction starts.
        if (!Helpers.deleteDirectory(tempDestination)) {
            Log.error("Cannot delete temp location " + tempDestination);
            Log.error("Cannot clear extraction directory at path " + tempDestination);
            return false;
        }
        return true;
    }

    private boolean clearTempExtractDirectory(File tempExtractDirectory) {
        if (!Helpers.deleteDirectory(tempExtractDirectory)) {
            Log.error("Cannot delete temp location " + tempExtractDirectory);
            Log.error("Cannot clear temp extraction directory at path " + tempExtractDirectory);
            return false;
        }
        return true;
    }

    private File temporaryExtractionPath(File destinationDirectory) {
        // Example: /books/abc becomes /books/abc~, in the same parent directory as the destination
        // for the final rename.
        return new File(destinationDirectory.getParentFile(), destinationDirectory.getName() + "~");
    }

    /**
     * Interrupts are printed and the wait restarts, so this returns only after the latch has been
     * counted down.
     */
    private void waitForExtraction(CountDownLatch latch) {
        boolean keepWaiting = true;
        while (keepWaiting) {
            try {
                latch.await();
                keepWaiting = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean startExtractInBackground(File tarFile, File outputDir, DataProcessor dataProcessor, DataProcessorProvider dataProcessorProvider, Extractor.Listener listener) {
        try {
            FileStatus fileStatus = new FileStatus();
            // The file's current length serves as both the reported total size and the expected
            // source length.
            fileStatus.totalFileSize = tarFile.length();

            EncryptingFileReceiver encryptingFileReceiver = new EncryptingFileReceiver(new Extractor.FileSystemFileReceiver(outputDir), dataProcessorProvider);

            // Any exception thrown while building or starting the pipeline is caught below and
            // turned into a false return.
            new PipelineProcessor.PipelineBuilder()
                    .withDataProcessor(dataProcessor)
                    .withOutputFileReceiver(encryptingFileReceiver)
                    .withSourceFile(tarFile)
                    .withSourceFileStatus(fileStatus)
                    .withSourceFileExpectedLength(fileStatus.totalFileSize)
                    .withSourceFileMaxDataWaitMillis(60 * 1000)
                    .withExtractListener(listener)
                    .withPipeListener(new PipelineProcessor.AbstractPipe.OnPipeCallbacks() {
                        @Override
                        public void onPipeSuccess(PipelineProcessor.AbstractPipe abstractPipe, PipelineProcessor.AbstractPipe.Result result) {

                        }

                        @Override
                        public void onPipeError(PipelineProcessor.AbstractPipe abstractPipe, PipelineProcessor.AbstractPipe.Result result) {

                        }
                    }).execute();

            return true;
        } catch (Exception e) {
            Log.error("unexpected error while starting archive pipeline", e);
            return false;
        }
    }

    /**
     * File.renameTo reports failure with false rather than an exception; the destination was
     * already deleted in extract.
     */
    private boolean moveExtractedBookFromTempToPermanentLocation(File tempExtractDirectory, File permanentDestinationDirectory) {
        return tempExtractDirectory.renameTo(permanentDestinationDirectory);
    }
}

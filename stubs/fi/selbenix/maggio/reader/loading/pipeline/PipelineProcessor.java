// Stand-in for the reader SDK's loading pipeline (package fi.selbenix.maggio.reader.loading.pipeline):
// reads a source file (which may still be growing), passes it through a DataProcessor and hands
// the tar archive it holds, through the app's tar Extractor, to an Extractor.FileReceiver, on a
// background thread.
package fi.selbenix.maggio.reader.loading.pipeline;

import fi.selbenix.common.Log;
import fi.selbenix.common.extraction.Extractor;
import fi.selbenix.maggio.reader.loading.DataProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PipelineProcessor {
    private static final int CHUNK = 64 * 1024;
    private static final int POLL_MILLIS = 50;

    private PipelineProcessor() {
    }

    public abstract static class AbstractPipe {
        public interface OnPipeCallbacks {
            void onPipeSuccess(AbstractPipe abstractPipe, Result result);

            void onPipeError(AbstractPipe abstractPipe, Result result);
        }

        public static final class Result {
            public final boolean success;
            public final Exception error;

            Result(boolean success, Exception error) {
                this.success = success;
                this.error = error;
            }
        }

        abstract Result run();
    }

    /** Source file, through the data processor, into the tar extractor. */
    private static final class ExtractingPipe extends AbstractPipe {
        private final PipelineBuilder mConfig;
        private final Extractor mExtractor;

        ExtractingPipe(PipelineBuilder config, Extractor extractor) {
            mConfig = config;
            mExtractor = extractor;
        }

        /** Feeds the extractor; a failure result means the source or the processing failed. */
        @Override
        Result run() {
            int[] range = new int[2];
            try (InputStream input = new FileInputStream(mConfig.mSourceFile)) {
                byte[] buffer = new byte[CHUNK];
                long total = 0;
                long waitedMillis = 0;
                while (true) {
                    int read = input.read(buffer);
                    if (read < 0) {
                        // A file still being written: wait for more until it reaches its size.
                        if (total >= expectedLength() || waitedMillis >= mConfig.mMaxDataWaitMillis) {
                            break;
                        }
                        Thread.sleep(POLL_MILLIS);
                        waitedMillis += POLL_MILLIS;
                        continue;
                    }
                    waitedMillis = 0;
                    total += read;
                    byte[] out = buffer;
                    int outOffset = 0;
                    int outLength = read;
                    if (mConfig.mDataProcessor != null) {
                        out = mConfig.mDataProcessor.process(buffer, 0, read, range);
                        if (out == null) {
                            return new Result(false, new IOException("Data processing failed"));
                        }
                        outOffset = range[0];
                        outLength = range[1];
                    }
                    if (!mExtractor.takeData(out, outOffset, outLength)) {
                        return new Result(false, new IOException("Extraction failed"));
                    }
                }
                if (total < expectedLength()) {
                    return new Result(false, new IOException("Source ended at " + total + " bytes"));
                }
                if (mConfig.mDataProcessor != null) {
                    byte[] last = mConfig.mDataProcessor.processFinal();
                    if (last == null || !mExtractor.takeData(last, 0, last.length)) {
                        return new Result(false, new IOException("Final data processing failed"));
                    }
                }
                return new Result(true, null);
            } catch (IOException | InterruptedException | RuntimeException e) {
                return new Result(false, e);
            }
        }

        private long expectedLength() {
            if (mConfig.mSourceFileStatus != null && mConfig.mSourceFileStatus.totalFileSize > 0) {
                return mConfig.mSourceFileStatus.totalFileSize;
            }
            return mConfig.mSourceFileExpectedLength;
        }
    }

    public static final class PipelineBuilder {
        private DataProcessor mDataProcessor;
        private Extractor.FileReceiver mOutputFileReceiver;
        private File mSourceFile;
        private FileStatus mSourceFileStatus;
        private long mSourceFileExpectedLength = -1;
        private int mMaxDataWaitMillis;
        private Extractor.Listener mExtractListener;
        private AbstractPipe.OnPipeCallbacks mPipeListener;

        public PipelineBuilder withDataProcessor(DataProcessor dataProcessor) {
            mDataProcessor = dataProcessor;
            return this;
        }

        public PipelineBuilder withOutputFileReceiver(Extractor.FileReceiver receiver) {
            mOutputFileReceiver = receiver;
            return this;
        }

        public PipelineBuilder withSourceFile(File sourceFile) {
            mSourceFile = sourceFile;
            return this;
        }

        public PipelineBuilder withSourceFileStatus(FileStatus fileStatus) {
            mSourceFileStatus = fileStatus;
            return this;
        }

        public PipelineBuilder withSourceFileExpectedLength(long expectedLength) {
            mSourceFileExpectedLength = expectedLength;
            return this;
        }

        public PipelineBuilder withSourceFileMaxDataWaitMillis(int maxDataWaitMillis) {
            mMaxDataWaitMillis = maxDataWaitMillis;
            return this;
        }

        public PipelineBuilder withExtractListener(Extractor.Listener listener) {
            mExtractListener = listener;
            return this;
        }

        public PipelineBuilder withPipeListener(AbstractPipe.OnPipeCallbacks listener) {
            mPipeListener = listener;
            return this;
        }

        /** Runs the pipeline on a new background thread; the listeners are called there. */
        public void execute() {
            if (mSourceFile == null || mOutputFileReceiver == null) {
                throw new IllegalStateException("Pipeline needs a source file and an output receiver");
            }
            new Thread(() -> {
                AbstractPipe.Result[] result = new AbstractPipe.Result[1];
                AbstractPipe[] pipe = new AbstractPipe[1];
                Extractor extractor = new Extractor(mOutputFileReceiver, (completedExtractor, success) -> {
                    if (!success && result[0].error != null) {
                        Log.error("Pipeline failed for " + mSourceFile, result[0].error);
                    }
                    if (mPipeListener != null) {
                        AbstractPipe.Result outcome = new AbstractPipe.Result(success, result[0].error);
                        if (success) {
                            mPipeListener.onPipeSuccess(pipe[0], outcome);
                        } else {
                            mPipeListener.onPipeError(pipe[0], outcome);
                        }
                    }
                    if (mExtractListener != null) {
                        mExtractListener.onComplete(completedExtractor, success);
                    }
                });
                pipe[0] = new ExtractingPipe(this, extractor);
                result[0] = pipe[0].run();
                extractor.finish(result[0].success);
            }, "PipelineProcessor").start();
        }
    }
}

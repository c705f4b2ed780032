/*
 * Streams a tar archive through a state machine. takeData fills a 512-byte header buffer and
 * parses it in readHeader, then sends the entry's payload to the receiver (FILE_DATA), buffers a
 * GNU long-name or pax record (COLLECT), or passes over it (SKIP), and then over the padding to
 * the next block. State lasts between calls, so headers and files may be split across any pieces.
 * The receiver is prepared on the first takeData call, and finish reports the result to the
 * listener. FileSystemFileReceiver writes entries to disk.
 */
package fi.selbenix.common.extraction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import fi.selbenix.common.Log;
import fi.selbenix.common.urldownload.URLDownloadExtensionsKt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a tar archive (ustar, with GNU long names and pax paths) from data handed in piece by piece
 * and hands its directories and files to a FileReceiver. {@link #finish} reports the outcome to
 * the listener once.
 */
public class Extractor {

    /**
     * Takes what an archive holds. Each method returns false to stop the extraction.
     */
    public interface FileReceiver {
        /**
         * Called once, on the first takeData call; false fails the extraction.
         */
        boolean prepareReceiving();

        boolean foundDirectory(String name);

        /**
         * Followed by the file's data, if any, then endReceivingFile, which finish also calls when
         * the archive stops mid-file.
         */
        boolean beginReceivingFile(String name);

        /**
         * The data is valid only during the call.
         */
        boolean takeEphemeralFileData(byte[] data, int offset, int length);

        boolean endReceivingFile();
    }

    public interface Listener {
        void onComplete(Extractor extractor, boolean success);
    }

    /**
     * Writes the archive's entries under a root directory; names that would leave it are refused.
     */
    public static class FileSystemFileReceiver implements FileReceiver {
        private final File root;
        /**
         * The stream of the file being written; null between files.
         */
        @Nullable private OutputStream output;

        public FileSystemFileReceiver(@NonNull File root) {
            this.root = root;
        }

        @Override
        public boolean prepareReceiving() {
            return URLDownloadExtensionsKt.ensureDirExists(root);
        }

        @Override
        public boolean foundDirectory(String name) {
            File directory = resolve(name);
            return directory != null && URLDownloadExtensionsKt.ensureDirExists(directory);
        }

        @Override
        public boolean beginReceivingFile(String name) {
            File file = resolve(name);
            if (file == null) {
                return false;
            }
            // Parent directories are made here as well, since a file may come before, or without,
            // its directory entry.
            File parent = file.getParentFile();
            if (parent != null && !URLDownloadExtensionsKt.ensureDirExists(parent)) {
                return false;
            }
            try {
                output = new FileOutputStream(file);
                return true;
            } catch (IOException e) {
                Log.error("Cannot create file " + file, e);
                return false;
            }
        }

        @Override
        public boolean takeEphemeralFileData(byte[] data, int offset, int length) {
            if (output == null) {
                return false;
            }
            try {
                output.write(data, offset, length);
                return true;
            } catch (IOException e) {
                Log.error(e);
                return false;
            }
        }

        @Override
        public boolean endReceivingFile() {
            if (output == null) {
                return false;
            }
            try {
                output.close();
                return true;
            } catch (IOException e) {
                Log.error(e);
                return false;
            } finally {
                // Cleared even when close fails, so further data is refused until another file
                // begins.
                output = null;
            }
        }

        @Nullable
        private File resolve(String name) {
            try {
                File file = new File(root, name);
                // Canonical paths resolve "..", so a name such as "../x" is refused; the separator
                // check keeps a root "/data/out" from taking "/data/outside/x".
                String rootPath = root.getCanonicalPath();
                String path = file.getCanonicalPath();
                if (!path.equals(rootPath) && !path.startsWith(rootPath + File.separator)) {
                    Log.error("Archive entry outside the destination: " + name);
                    return null;
                }
                return file;
            } catch (IOException e) {
                Log.error(e);
                return null;
            }
        }
    }

    private static final int BLOCK = 512;

    private enum State { HEADER, FILE_DATA, COLLECT, SKIP, END, FAILED }

    private final FileReceiver receiver;
    private final Listener listener;

    private State state = State.HEADER;
    private boolean prepared = false;
    private boolean completed = false;
    private boolean fileOpen = false;
    private final byte[] header = new byte[BLOCK];
    private int headerFill = 0;
    /**
     * Consecutive all-zero header blocks; two mark the end of the archive.
     */
    private int zeroBlocks = 0;
    /**
     * Bytes left of the current payload or skip, and the padding that follows a payload up to the
     * next 512-byte boundary.
     */
    private long remaining = 0;
    private long padding = 0;
    private char collectType;
    private final ByteArrayOutputStream collected = new ByteArrayOutputStream();
    /**
     * A name from a long-name or pax record; it replaces the name of the next header only.
     */
    @Nullable private String nextName;

    public Extractor(@NonNull FileReceiver receiver, @NonNull Listener listener) {
        this.receiver = receiver;
        this.listener = listener;
    }

    /**
     * Takes the next piece of the archive. False once the extraction has failed.
     */
    public boolean takeData(byte[] data, int offset, int length) {
        // Preparation runs once, even for an empty piece; with no takeData call at all, finish
        // reports failure.
        if (!prepared) {
            prepared = true;
            if (!receiver.prepareReceiving()) {
                return fail("File receiver could not prepare");
            }
        }
        int position = offset;
        int end = offset + length;
        // Each pass handles one state and may switch it, so one piece can hold many entries; after
        // END the rest of the input is ignored.
        while (position < end) {
            switch (state) {
                case FAILED:
                    return false;
                case END:
                    return true;
                case HEADER: {
                    // A header can arrive in parts, e.g. 300 bytes then 212; it is parsed only
                    // once all 512 are in.
                    int count = Math.min(BLOCK - headerFill, end - position);
                    System.arraycopy(data, position, header, headerFill, count);
                    headerFill += count;
                    position += count;
                    if (headerFill == BLOCK) {
                        headerFill = 0;
                        if (!readHeader()) {
                            return false;
                        }
                    }
                    break;
                }
                case FILE_DATA: {
                    int count = (int) Math.min(remaining, end - position);
                    if (!receiver.takeEphemeralFileData(data, position, count)) {
                        return fail("File receiver refused data");
                    }
                    position += count;
                    remaining -= count;
                    if (remaining == 0) {
                        // Cleared before endReceivingFile so finish does not end this file again,
                        // whatever the result.
                        fileOpen = false;
                        if (!receiver.endReceivingFile()) {
                            return fail("File receiver could not end file");
                        }
                        skip(padding);
                    }
                    break;
                }
                case COLLECT: {
                    int count = (int) Math.min(remaining, end - position);
                    collected.write(data, position, count);
                    position += count;
                    remaining -= count;
                    if (remaining == 0) {
                        // The record only sets nextName, and it is read once its whole payload is
                        // in.
                        takeCollected();
                        skip(padding);
                    }
                    break;
                }
                case SKIP: {
                    int count = (int) Math.min(remaining, end - position);
                    position += count;
                    remaining -= count;
                    if (remaining == 0) {
                        state = State.HEADER;
                    }
                    break;
                }
            }
        }
        return state != State.FAILED;
    }

    /**
     * Ends the extraction: it succeeded when the source was read whole (sourceComplete) and the
     * archive ended at an entry boundary without an error.
     */
    public void finish(boolean sourceComplete) {
        if (completed) {
            return;
        }
        completed = true;
        if (fileOpen) {
            fileOpen = false;
            receiver.endReceivingFile();
        }
        // At a boundary means after the two end blocks, or between entries with no partial header,
        // so an archive without end blocks that stops after a whole entry still succeeds.
        boolean atBoundary = state == State.END || (state == State.HEADER && headerFill == 0);
        boolean success = sourceComplete && prepared && atBoundary;
        // Errors that went through fail were logged there already.
        if (!success && state != State.FAILED) {
            Log.error("Archive ended unexpectedly");
        }
        listener.onComplete(this, success);
    }

    private boolean readHeader() {
        if (isZeroBlock()) {
            zeroBlocks++;
            if (zeroBlocks == 2) {
                state = State.END;
            }
            return true;
        }
        zeroBlocks = 0;
        if (!checksumMatches()) {
            return fail("Bad tar header checksum");
        }
        // The size is 12 octal bytes at 124; a byte other than a digit, space or NUL gives -1 and
        // fails the entry.
        long size = parseOctal(124, 12);
        if (size < 0) {
            return fail("Bad tar entry size");
        }
        char type = (char) header[156];
        // A preceding long-name or pax path overrides this header's own name.
        String name = nextName != null ? nextName : entryName();
        nextName = null;
        // Padding to the next block: a 1000-byte entry has (512 - 488) % 512 = 24, a 1024-byte one
        // 0.
        padding = (BLOCK - (size % BLOCK)) % BLOCK;

        switch (type) {
            case '0':
            case '\0':
            case '7':
                // A regular entry whose name ends with "/" is taken as a directory.
                if (name.endsWith("/")) {
                    return directory(name, size);
                }
                if (!receiver.beginReceivingFile(name)) {
                    return fail("File receiver refused " + name);
                }
                fileOpen = true;
                // An empty file ends here, since no data bytes would arrive to finish it in
                // FILE_DATA.
                if (size == 0) {
                    fileOpen = false;
                    if (!receiver.endReceivingFile()) {
                        return fail("File receiver could not end file");
                    }
                    state = State.HEADER;
                } else {
                    remaining = size;
                    state = State.FILE_DATA;
                }
                return true;
            case '5':
                return directory(name, size);
            case 'L':
            case 'x':
                collectType = type;
                collected.reset();
                // An empty record leaves nextName unchanged, as takeCollected is not called.
                if (size == 0) {
                    state = State.HEADER;
                } else {
                    remaining = size;
                    state = State.COLLECT;
                }
                return true;
            default:
                // Links, devices and global headers are not extracted.
                skip(size + padding);
                return true;
        }
    }

    private boolean directory(String name, long size) {
        if (!receiver.foundDirectory(name)) {
            return fail("File receiver refused directory " + name);
        }
        // Directory entries normally have no payload, but any is passed over with its padding.
        skip(size + padding);
        return true;
    }

    private void takeCollected() {
        String text = new String(collected.toByteArray(), StandardCharsets.UTF_8);
        if (collectType == 'L') {
            // A GNU long name is NUL-terminated; text after the first NUL is dropped.
            int terminator = text.indexOf('\0');
            nextName = terminator >= 0 ? text.substring(0, terminator) : text;
        } else {
            // pax records: "<length> <key>=<value>\n"
            for (String record : text.split("\n")) {
                int space = record.indexOf(' ');
                int equals = record.indexOf('=');
                if (space >= 0 && equals > space && record.substring(space + 1, equals).equals("path")) {
                    nextName = record.substring(equals + 1);
                }
            }
        }
    }

    private void skip(long count) {
        remaining = count;
        // With nothing to skip the state goes straight to HEADER, so an archive ending here is
        // still at a boundary for finish.
        state = count == 0 ? State.HEADER : State.SKIP;
    }

    private boolean fail(String message) {
        Log.error(message);
        state = State.FAILED;
        return false;
    }

    private boolean isZeroBlock() {
        for (byte b : header) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The stored octal sum must equal the unsigned sum of all 512 bytes with the 8-byte checksum
     * field counted as spaces, 8 × 32 = 256.
     */
    private boolean checksumMatches() {
        long stored = parseOctal(148, 8);
        long sum = 0;
        for (int i = 0; i < BLOCK; i++) {
            sum += (i >= 148 && i < 156) ? ' ' : (header[i] & 0xff);
        }
        return stored == sum;
    }

    private String entryName() {
        String name = field(0, 100);
        // Only ustar headers have the 155-byte prefix at 345; prefix "a/b" and name "c.txt" give
        // "a/b/c.txt".
        boolean ustar = field(257, 5).equals("ustar");
        String prefix = ustar ? field(345, 155) : "";
        return prefix.isEmpty() ? name : prefix + "/" + name;
    }

    private String field(int offset, int length) {
        int end = offset;
        // A field ends at its first NUL or, when full, at its length.
        while (end < offset + length && header[end] != 0) {
            end++;
        }
        return new String(header, offset, end - offset, StandardCharsets.UTF_8);
    }

    private long parseOctal(int offset, int length) {
        long value = 0;
        boolean digits = false;
        for (int i = offset; i < offset + length; i++) {
            byte b = header[i];
            // Leading spaces are skipped and a NUL or a space after digits ends the number:
            // "0000144 " gives 64 + 32 + 4 = 100; a blank field gives 0.
            if (b == 0 || (b == ' ' && digits)) {
                break;
            }
            if (b == ' ') {
                continue;
            }
            if (b < '0' || b > '7') {
                return -1;
            }
            value = value * 8 + (b - '0');
            digits = true;
        }
        return value;
    }
}

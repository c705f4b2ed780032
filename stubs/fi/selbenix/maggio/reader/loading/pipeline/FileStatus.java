// Stand-in for the reader SDK's file status (package fi.selbenix.maggio.reader.loading.pipeline).
package fi.selbenix.maggio.reader.loading.pipeline;

public class FileStatus {
    /** The size the source file has when complete. */
    public long totalFileSize;
}

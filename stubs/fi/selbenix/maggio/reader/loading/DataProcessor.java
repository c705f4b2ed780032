// Stand-in for the reader SDK's data processor interface (package fi.selbenix.maggio.reader.loading).
package fi.selbenix.maggio.reader.loading;

/** Transforms a stream chunk by chunk. A null result means failure. */
public interface DataProcessor {
    /**
     * Processes length bytes of data from offset. The bytes to pass on are those of the returned
     * array at resultOffsetAndLength[0], resultOffsetAndLength[1] long (possibly none).
     */
    byte[] process(byte[] data, int offset, int length, int[] resultOffsetAndLength);

    /** The bytes still held back at the end of the stream. */
    byte[] processFinal();
}

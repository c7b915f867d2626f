/*
 * Declares one no-argument method, read, whose result is an int.
 */
package unnamed;

public interface ByteReader {
    int read();
}

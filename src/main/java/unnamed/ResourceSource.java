/*
 * Joins SourceReader and Closeable2 into one type without adding members.
 */
package unnamed;

public interface ResourceSource extends SourceReader, Closeable2 {
}

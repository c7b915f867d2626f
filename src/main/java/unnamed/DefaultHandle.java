/*
 * Final subclass of FlatBufferReader that declares no members of its own.
 */
package unnamed;

public final class DefaultHandle extends FlatBufferReader {
}

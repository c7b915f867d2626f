/*
 * Pairs an OutputWriter with a pending flag on top of NodeUtil, and forwards the constructor's
 * int.
 */
package unnamed;

public final class JsonWriterState extends NodeUtil {
    public OutputWriter writer;
    public boolean pending;

    public JsonWriterState(int value) {
        super(value);
    }
}

/*
 * Named type that only passes its name up to NamedBase and adds nothing of its own.
 */
package unnamed;

public final class NamedReader extends NamedBase {
    public NamedReader(String name) {
        super(name);
    }
}

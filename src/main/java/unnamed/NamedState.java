/*
 * Defines a shared UNKNOWN state built with the name "unknown" and a false flag.
 */
package unnamed;

public final class NamedState extends StateBase {
    public static final NamedState UNKNOWN = new NamedState("unknown", false);

    public NamedState(String str, boolean z) {
        super(str, z);
    }
}

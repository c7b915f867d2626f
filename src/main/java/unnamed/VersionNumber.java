/*
 * Declares VERSION as the three-part number 1.0.7; the static block also builds an empty version
 * that is not kept.
 */
package unnamed;

import java.util.Arrays;

public final class VersionNumber
        extends VersionBase {
    public static final VersionNumber VERSION = new VersionNumber(
            Arrays.copyOf(
                    new int[]{1, 0, 7}, 3));

    static {
        new VersionNumber(
                Arrays.copyOf(
                        new int[0], 0));
    }

    public VersionNumber(int[] elements) {
        super(elements);
    }
}

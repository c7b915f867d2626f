/*
 * Holds one shared default qq0 built from fixed arguments and ContentBlocks.DEFAULT.
 */
package unnamed;

public abstract class SharedConfig {
    public static final qq0 DEFAULT_CONFIG = new qq0(-1759434350, false, ContentBlocks.DEFAULT);
}

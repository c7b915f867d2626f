/*
 * Holds the shared default easing and spec preset, with a static getter for the spec.
 */
package unnamed;

public abstract class Defaults5 {
    public static final DefaultDispatcher defaultEasing = DefaultDispatcher.INSTANCE;
    public static final SpecPreset defaultSpec = SpecPreset.DEFAULT;

    public static final SpecPreset getDefaultSpec() {
        return Defaults5.defaultSpec;
    }
}

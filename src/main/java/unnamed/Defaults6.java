/*
 * Exposes ModeOption.DEFAULT as a shared static default mode.
 */
package unnamed;

public abstract class Defaults6 {
    public static final ModeOption defaultMode = ModeOption.DEFAULT;
}

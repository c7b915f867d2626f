/*
 * Fixed set of three named key-storage modes, numbered 1 to 3 and held in MODES.
 */
package unnamed;

public final class KeyStorageMode extends EnumBase {
    public static final KeyStorageMode[] MODES = {
            new KeyStorageMode("keysexposed", 1),
            new KeyStorageMode("keyshidden", 2),
            new KeyStorageMode("keyssoft", 3)
    };

    public KeyStorageMode(String name, int mode) {
        super(name, mode);
    }
}

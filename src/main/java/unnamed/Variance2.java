/*
 * Four variance kinds, IN, OUT, INV and STAR, each exposing its fixed int code, 0 to 3, through
 * getValue.
 */
package unnamed;

public enum Variance2 implements FlagEnumEntry {
    IN(0),
    OUT(1),
    INV(2),
    STAR(3);

    public final int value;

    private Variance2(int value) {
        this.value = value;
    }

    @Override  // unnamed.FlagEnumEntry
    public final int getValue() {
        return this.value;
    }
}

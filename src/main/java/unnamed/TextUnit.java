/*
 * Wraps a packed long describing a text size as a unit type plus a float value. getUnitType picks
 * an entry of UNITS by index, getRawValue reinterprets the low 32 bits as a float, and describe
 * combines the two. For example, a word whose upper bits give index 1 and whose low bits encode
 * 12.0f maps to type 4294967296L and prints "12.0.sp", while index 2 prints ".em".
 */
package unnamed;

public final class TextUnit {

    public static final TextUnitType[] UNITS = {new TextUnitType(0L), new TextUnitType(4294967296L), new TextUnitType(8589934592L)};

    public static final long UnspecifiedTextUnitValue = TextUnitPacking.pack(0L, Float.NaN);

    public final long packedValue;

    public TextUnit(long packedValue) {
        this.packedValue = packedValue;
    }

    public static final boolean areEqual(long j, long j2) {
        return j == j2;
    }

    // The unit type sits in bits 32-39, the float value in the low 32 bits.
    public static final long getUnitType(long j) {
        // UNITS has three entries, so an index byte of 3 or more throws
        // ArrayIndexOutOfBoundsException instead of reaching "Invalid".
        return UNITS[(int) ((j & 1095216660480L) >>> 32)].type;
    }

    public static final float getRawValue(long j) {
        return Float.intBitsToFloat((int) (j & 4294967295L));
    }

    public static String describe(long j) {
        long unitType = getUnitType(j);
        if (TextUnitType.areEqual(unitType, 0L)) {
            return "Unspecified";
        }
        if (TextUnitType.areEqual(unitType, 4294967296L)) {
            return getRawValue(j) + ".sp";
        }
        if (TextUnitType.areEqual(unitType, 8589934592L)) {
            return getRawValue(j) + ".em";
        }
        return "Invalid";
    }

    @Override
    public final boolean equals(Object other) {
        // Two instances are equal only when their packed bits match exactly, so equality ignores
        // the meaning of the value.
        return (other instanceof TextUnit) && this.packedValue == ((TextUnit) other).packedValue;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        return describe(this.packedValue);
    }
}

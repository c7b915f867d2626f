/*
 * Converts between sp and dp through two paired lookup tables, handing each value to
 * KindDispatcher.interpolate and swapping which table is input and which is output for the reverse
 * direction. Equality, hashing and the text form depend only on the tables' contents.
 */
package unnamed;

import java.util.Arrays;

public final class FontScaleConverter implements ScaleConverter {
	public final float[] fromSpValues;
	public final float[] toDpValues;

	/**
	 * Both tables must be nonempty and equally long; they are kept as given, not copied.
	 */
	public FontScaleConverter(float[] fromSpValues, float[] toDpValues) {
		if (fromSpValues.length != toDpValues.length || fromSpValues.length == 0) {
			Logger3.throwIllegalArgument("Array lengths must match and be nonzero");
			throw null;
		}
		this.fromSpValues = fromSpValues;
		this.toDpValues = toDpValues;
	}

	@Override
	public final float convertSpToDp(float sp) {
		return KindDispatcher.interpolate(sp, toDpValues, fromSpValues);
	}

	@Override
	public final float convertDpToSp(float dp) {
		return KindDispatcher.interpolate(dp, fromSpValues, toDpValues);
	}

	@Override
	public final boolean equals(Object other) {
		if (this != other) {
			if (other instanceof FontScaleConverter) {
				FontScaleConverter converter = (FontScaleConverter) other;
				if (Arrays.equals(fromSpValues, converter.fromSpValues) && Arrays.equals(toDpValues, converter.toDpValues)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Example: table hashes 2 and 5 give 31 * 2 + 5 = 67.
		return 31 * Arrays.hashCode(fromSpValues) + Arrays.hashCode(toDpValues);
	}

	@Override
	public final String toString() {
		return "FontScaleConverter{fromSpValues=" + Arrays.toString(fromSpValues) + ", toDpValues=" + Arrays.toString(toDpValues) + "}";
	}
}

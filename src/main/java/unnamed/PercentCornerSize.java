/*
 * Corner size given as a percentage of SizeMath.minDimension of a packed size, with equality and
 * hashing based on the percent.
 */
package unnamed;

public final class PercentCornerSize implements TimedFloatProvider {
    public final float percent;

    public PercentCornerSize(float f) {
        this.percent = f;
        // The field is set before the range check, which reports values outside 0 to 100 through
        // Log2.error.
        if (f < 0.0f || f > 100.0f) {
            Log2.error("The percent should be in the range of [0, 100]");
        }
    }

    @Override
    public final float compute(long j, Options2 density) {
        // For example, 25 percent with a minimum dimension of 40 gives 10.
        return (this.percent / 100.0f) * SizeMath.minDimension(j);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PercentCornerSize)) {
            return false;
        }
        PercentCornerSize percentCornerSize = (PercentCornerSize) obj;
        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Float.hashCode.
        return Float.compare(this.percent, percentCornerSize.percent) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.percent);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CornerSize(size = ");
        sb.append(this.percent);
        sb.append("%)");
        return sb.toString();
    }
}
